/*
 * Turns a list of map coordinates into a compact printable string. Each latitude and longitude is
 * scaled to an integer and replaced by its difference from the previous point, and encodeValue and
 * encodeChunks then split that difference into five-bit characters. main only decodes a fixed
 * string through AppUtils and prints the resulting points.
 */
package im.xingzhe.test;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.util.AppUtils;

import java.util.List;

/**
 * Google Polyline算法
 */

public class PolylineEncoder {

    public static void main(String[] args) {
        String encodedString = "cba~DknodVg@Ss@yAs@QiA[_@SiBc@m@UoA[c@MmB[m@UmBo@w@S_BE]Km@Gi@CeBNK[HsBBcANoCGcAEmCAaACiCAgA?gCC_AMcBOAm@NAKDqA`@e@h@}A@m@IyBM{@m@aCI_AU_CRs@i@_BtA_AQsBTs@NeBB{@BkBCy@E{A?y@PuABUDk@Ao@GeBD[Ma@CSAmABw@?_BNOz@FTL\\OhEeEb@IP`@PNOPcBlAYb@c@b@o@?W}@UB|AsB^Sl@q@h@GZZp@LGz@sAfBi@P[ZQd@cAa@OcA";
        List<LatLng> latlngs = AppUtils.decodePolyline(encodedString);
        System.out.println("latlng size : " + latlngs.size() + " , " + encodedString.length());
        for (LatLng ll : latlngs) {
            System.out.println("latlng : " + ll.toString());
        }
    }


    private static StringBuffer encodeValue(int v) {
        // Doubling frees the low bit for the sign: for -1, shifted is -2 and ~(-2) gives 1, which
        // encodes as '@' (1 + 63).
        int shifted = v << 1;
        // 负数取反, 符号以原值判断
        if (v < 0) {
            shifted = ~shifted;
        }
        return encodeChunks(shifted);
    }

    private static StringBuffer encodeChunks(int v) {
        StringBuffer result = new StringBuffer();
        int rem = v;
        // Low five bits go out first, each with 0x20 set to mean more follow; for 16, encodeChunks
        // gets 32, writes '_' (0x20 | 0, + 63 = 95), then the remaining 1 as '@'.
        while (rem >= 0x20) {
            result.append((char) ((0x20 | (rem & 0x1f)) + 63));
            rem = rem >> 5;
        }
        result.append((char) ((rem) + 63));

        return result;
    }

    public static String encodePolyline(List<LatLng> latlngs) {
        if (latlngs == null || latlngs.isEmpty()) {
            // Null or empty input gives null, not an empty string.
            return null;
        }
        StringBuffer result = new StringBuffer();
        int lastOffsetLat = 0;
        int lastOffsetLng = 0;
        for(LatLng latlng : latlngs) {
            // 转为整数
            int iLatAlt = (int) Math.round(latlng.latitude * 1E5);
            int iLngAlt = (int) Math.round(latlng.longitude * 1E5);
            // 差去除较大位置的数字
            int curOffsetLat = iLatAlt - lastOffsetLat;
            int curOffsetLng = iLngAlt - lastOffsetLng;
            result.append(encodeValue(curOffsetLat));
            result.append(encodeValue(curOffsetLng));

            lastOffsetLat = iLatAlt;
            lastOffsetLng = iLngAlt;
        }

        return result.toString();

    }
}
