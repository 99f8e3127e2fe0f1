/*
 * Lists the known programs; matching is case-sensitive, and with dan.program unset none is active.
 */
package dan.shared;

public enum DanProgram
{
	TouchBasis;

	// aktiv, wenn die Einstellung dan.program dieses Programm nennt
	public boolean isActive()
	{
		return name().equals(System.getProperty("dan.program"));
	}
}
