/*
 * Column definition pairing a unique name with a value type; only the name has a getter.
 */
package dan.project.reporter.core.model.implementation;

public class DanRColumnDefDefault
{
	private final String iUniqueName;
	private final Class<?> iType;

	public DanRColumnDefDefault(String pUniqueName, Class<?> pType)
	{
		iUniqueName = pUniqueName;
		iType = pType;
	}

	public String getUniqueName()
	{
		return iUniqueName;
	}
}
