/*
 * Lists platform kinds as plain constants with no data or behavior.
 */
package oblaVex.swingUtils;

public enum SwingPlatformType {

	Unknown,

	Android_HD,

	Android_MD,

	Android_LD,

	Android_XHD,

	Android,
	
	W32,

	iPhone,

	iPad,

	PDA,

}
