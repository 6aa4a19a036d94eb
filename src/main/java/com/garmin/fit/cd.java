/*
 * Short constants, most between 0 and 140, with o taken from Fit.R. The names do not follow value
 * order, so look them up by name.
 */
package com.garmin.fit;

public class cd {
	public static final short h = 7;
	public static final short f = 133;
	public static final short b = 1;
	public static final short j = 137;
	public static final short g = 134;
	public static final short n = 13;
	public static final short m = 140;
	public static final short i = 136;
	public static final short k = 10;
	public static final short l = 139;
	public static final short d = 131;
	public static final short c = 2;
	public static final short e = 132;
	public static final short a = 0;
	public static final short o = Fit.R;
}
