/*
 * Int constants listed by name, uppercase before lowercase, not by value. Their values rise
 * strictly along the name order a to z, then A to Z, aa to az, aA to aZ, ba to bz, and bA to bK.
 * That sequence runs from 1 to 65534. A new value placed between two existing ones has no free
 * name in this scheme. bL is the one entry set from another class rather than from a literal.
 */
package com.garmin.fit;

public class cf {
	/**
	 * The uppercase run begins here, continuing from z at 1169 and rising to 1555 at Z.
	 */
	public static final int A = 1199;
	public static final int B = 1213;
	public static final int C = 1253;
	public static final int D = 1274;
	public static final int E = 1325;
	public static final int F = 1328;
	public static final int G = 1333;
	public static final int H = 1334;
	public static final int I = 1341;
	public static final int J = 1345;
	public static final int K = 1360;
	public static final int L = 1380;
	public static final int M = 1381;
	public static final int N = 1386;
	public static final int O = 1387;
	public static final int P = 1410;
	public static final int Q = 1422;
	public static final int R = 1436;
	public static final int S = 1446;
	public static final int T = 1461;
	public static final int U = 1482;
	public static final int V = 1497;
	public static final int W = 1499;
	public static final int X = 1537;
	public static final int Y = 1551;
	public static final int Z = 1555;
	/**
	 * a through m hold the smallest values, 1 to 14, and 13 is skipped.
	 */
	public static final int a = 1;
	/**
	 * The aA run continues from az at 1928 and ends at 2150 with aZ.
	 */
	public static final int aA = 1929;
	public static final int aB = 1930;
	public static final int aC = 1931;
	public static final int aD = 1936;
	public static final int aE = 1956;
	public static final int aF = 1967;
	public static final int aG = 1988;
	public static final int aH = 2050;
	public static final int aI = 2052;
	public static final int aJ = 2053;
	public static final int aK = 2061;
	public static final int aL = 2067;
	public static final int aM = 2070;
	public static final int aN = 2072;
	public static final int aO = 2073;
	public static final int aP = 2079;
	public static final int aQ = 2100;
	public static final int aR = 2130;
	public static final int aS = 2131;
	public static final int aT = 2132;
	public static final int aU = 2134;
	public static final int aV = 2135;
	public static final int aW = 2140;
	public static final int aX = 2147;
	public static final int aY = 2148;
	public static final int aZ = 2150;
	/**
	 * The aa run picks up after Z at 1555 and rises to 1928.
	 */
	public static final int aa = 1561;
	public static final int ab = 1567;
	public static final int ac = 1570;
	public static final int ad = 1600;
	public static final int ae = 1623;
	public static final int af = 1632;
	public static final int ag = 1664;
	public static final int ah = 1688;
	public static final int ai = 1721;
	public static final int aj = 1735;
	public static final int ak = 1736;
	public static final int al = 1742;
	public static final int am = 1743;
	public static final int an = 1752;
	public static final int ao = 1765;
	public static final int ap = 1821;
	public static final int aq = 1822;
	public static final int ar = 1823;
	public static final int as = 1836;
	public static final int at = 1837;
	public static final int au = 1853;
	public static final int av = 1885;
	public static final int aw = 1903;
	public static final int ax = 1907;
	public static final int ay = 1918;
	public static final int az = 1928;
	public static final int b = 2;
	/**
	 * bA continues after bz at 2398; bA through bE stay below 2500.
	 */
	public static final int bA = 2406;
	public static final int bB = 2413;
	public static final int bC = 2429;
	public static final int bD = 2431;
	public static final int bE = 2496;
	/**
	 * After bE at 2496 the values jump to 10007 and 10014, then to 20119 with bH.
	 */
	public static final int bF = 10007;
	public static final int bG = 10014;
	public static final int bH = 20119;
	/**
	 * bI, bJ and bK are the three highest values; 65533 has no name here.
	 */
	public static final int bI = 65531;
	public static final int bJ = 65532;
	public static final int bK = 65534;
	public static final int ba = 2153;
	public static final int bb = 2156;
	public static final int bc = 2157;
	public static final int bd = 2160;
	public static final int be = 2161;
	public static final int bf = 2162;
	public static final int bg = 2172;
	public static final int bh = 2173;
	public static final int bi = 2174;
	public static final int bj = 2175;
	public static final int bk = 2188;
	public static final int bl = 2189;
	public static final int bm = 2192;
	public static final int bn = 2193;
	public static final int bo = 2204;
	public static final int bp = 2219;
	public static final int bq = 2225;
	public static final int br = 2226;
	public static final int bs = 2238;
	public static final int bt = 2262;
	public static final int bu = 2266;
	public static final int bv = 2276;
	public static final int bw = 2327;
	public static final int bx = 2337;
	public static final int by = 2348;
	public static final int bz = 2398;
	public static final int c = 3;
	public static final int d = 4;
	public static final int e = 5;
	public static final int f = 6;
	public static final int g = 7;
	public static final int h = 8;
	public static final int i = 9;
	public static final int j = 10;
	public static final int k = 11;
	public static final int l = 12;
	/**
	 * m is 14, directly after l at 12.
	 */
	public static final int m = 14;
	/**
	 * n starts the next run at 473, far above m at 14.
	 */
	public static final int n = 473;
	public static final int o = 474;
	public static final int p = 475;
	public static final int q = 494;
	public static final int r = 717;
	public static final int s = 782;
	public static final int t = 987;
	public static final int u = 988;
	public static final int v = 1011;
	public static final int w = 1018;
	public static final int x = 1036;
	public static final int y = 1124;
	public static final int z = 1169;
	/**
	 * bL copies Fit.V, the same source as ce.b, and sits outside the ascending literal sequence.
	 */
	public static final int bL = Fit.V;
}
