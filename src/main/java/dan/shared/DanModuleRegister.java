/*
 * WBModuleVSoft creates one VSoftFeiertageBridge per instance and always hands out that same
 * bridge.
 */
package dan.shared;

import dan.vsoft.VSoftFeiertageBridge;

public class DanModuleRegister
{
	public static class WBModuleVSoft
	{
		private final VSoftFeiertageBridge iFeiertageBridge = new VSoftFeiertageBridge();

		public VSoftFeiertageBridge getFeiertageBridge()
		{
			return iFeiertageBridge;
		}
	}
}
