/*
 * Thirteen distinct string constants, each exactly two uppercase ASCII letters. As compile-time
 * constants they are copied into the code that uses them. The class has no behaviour beyond the
 * implicit public constructor.
 */
package im.xingzhe.lib.devices.bryton.bbcp;

/**
 * Two-letter field tags of the BBCP protocol.
 */
public class FieldTags {

	public static final String TAG_UD = "UD";

	public static final String TAG_IV = "IV";
	public static final String TAG_MN = "MN";

	public static final String TAG_CP = "CP";

	public static final String TAG_BK = "BK";

	public static final String TAG_UT = "UT";

	public static final String TAG_PH = "PH";

	public static final String TAG_PW = "PW";

	public static final String TAG_PA = "PA";

	public static final String TAG_PG = "PG";

	public static final String TAG_UF = "UF";

	public static final String TAG_SE = "SE";

	public static final String TAG_SD = "SD";
}
