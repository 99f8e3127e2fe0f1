/*
 * Carries a checked exception as the cause of an unchecked RuntimeException, so it can leave
 * methods that declare no exceptions.
 */
package dan.exceptionHandling;

public class DanWrappedRunTimeException extends RuntimeException
{
	public DanWrappedRunTimeException(Exception pException)
	{
		super(pException);
	}
}
