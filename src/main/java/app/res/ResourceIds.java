/*
 * Holds fixed integer identifiers for four layouts as public compile-time constants.
 */
package app.res;

public final class ResourceIds {

	public static final int layoutSplash = 0x7f0d0004;
	public static final int layoutDialog = 0x7f0d007f;
	public static final int layoutBanner = 0x7f0d00f8;
	public static final int layoutList = 0x7f0d0104;
}
