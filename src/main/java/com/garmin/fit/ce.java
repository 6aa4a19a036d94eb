/*
 * Two int constants: a is zero and b copies Fit.V.
 */
package com.garmin.fit;

public class ce {
	public static final int a = 0;
	public static final int b = Fit.V;
}
