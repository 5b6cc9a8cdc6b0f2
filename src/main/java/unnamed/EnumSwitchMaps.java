/*
 * Two static int tables sized from two-entry value arrays: coSwitchMap sends positions 1 and 0 to
 * 1 and 2, and cnSwitchMap sends 0 and 1 to 1 and 2.
 */
package unnamed;

public final class EnumSwitchMaps {

	private static int[] coSwitchMap = new int[ValueTypeB.copyValues().length];
	public static final int[] cnSwitchMap;

	static {
		try {
			coSwitchMap[1] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			coSwitchMap[0] = 2;
		} catch (NoSuchFieldError e) {
		}
		cnSwitchMap = new int[ValueTypeA.copyValues().length];
		try {
			cnSwitchMap[0] = 1;
		} catch (NoSuchFieldError e) {
		}
		try {
			cnSwitchMap[1] = 2;
		} catch (NoSuchFieldError e) {
		}
	}
}
