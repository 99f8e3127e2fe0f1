/*
 * A single shared registry maps names to module objects; registering a name again replaces its
 * earlier entry.
 */
package dan.shared;

import java.util.HashMap;

// Die Modulverwaltung des Programms
public class DanModule
{
	private static final DanModule HANDLER = new DanModule();

	private final HashMap<String, Object> iModule = new HashMap<String, Object>();

	public static DanModule getHandler()
	{
		return HANDLER;
	}

	public void register(String pName, Object pModul)
	{
		iModule.put(pName, pModul);
	}

	@SuppressWarnings("unchecked")
	public <T> T find(String pName)
	{
		// Unknown names give null; a wrong T fails only at the caller's assignment, not here.
		return (T)iModule.get(pName);
	}
}
