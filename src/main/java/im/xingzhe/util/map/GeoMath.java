package im.xingzhe.util.map;

public class GeoMath {

    /**
     * 地球半径，单位为米。
     */
    public static final double EARTH_RADIUS = 6_371_009.0d;

    /**
     * Returns the wrapped value of the specified number, whithin the given range.
     * <p>
     * wrapInRange( 1.2, 0, 1 ) = 0.2
     * wrapInRange( -0.2, 0, 1 ) = 0.8
     */
    static double wrapInRange( double number, double min, double max ) {
        // Values already in [min, max) come back unchanged. Max is exclusive: wrapInRange(1, 0, 1)
        // = 0.
        if( number >= min && number < max ) {
            return number;
        } else {
            return modPositive( number - min, max - min ) + min;
        }
    }

    /**
     * Returns the adjusted Y value of the specified latitude, according to the formula used by
     * spherical mercator projection. Latitude is in radians.
     */
    public static double mercatorY( double latitude ) {
        // Inverse of gudermannian: gudermannian(mercatorY(lat)) == lat. The result diverges as the
        // latitude approaches ±π/2.
        return Math.log( Math.tan( latitude * 0.5 + Math.PI / 4.0 ) );
    }

    static double gudermannian( double y ) {
        return 2.0 * Math.atan( Math.exp( y ) ) - Math.PI / 2.0;
    }

    /**
     * sin²(x/2), equal to (1 - cos x) / 2. The argument is an angle in radians.
     */
    static double haversine( double x ) {
        final double sinHalf = Math.sin( x * 0.5 );
        return sinHalf * sinHalf;
    }

    static double inverseHaversine( double x ) {
        // Expects x in [0, 1]; outside that range sqrt or asin yields NaN.
        return 2.0 * Math.asin( Math.sqrt( x ) );
    }

    // 2 * sqrt( x * (1-x) )
    static double havToSinDouble( double x ) {
        return Math.sqrt( x * ( 1 - x ) ) * 2;
    }

    // given sinDouble( x ), returns tan( x/2 )
    // this is much quicker of a calculation for when we don't need to know the
    // exact value of x, just the ratio sin/tan
    static double tanHalfAngleFromSin( double y ) {
        final double y2 = y * y;
        return ( y2 / ( Math.sqrt( 1 - y2 ) + 1 ) ) / 2.0;
    }

    // given two haversine values, returns sin( inverseHaversine( lon1 ) + inverseHaversine( lon2 ) )
    static double havDifference( double lon1, double lon2 ) {
        final double sq1 = Math.sqrt( ( 1 - lon1 ) * lon1 );
        final double sq2 = Math.sqrt( ( 1 - lon2 ) * lon2 );
        return 2 * ( sq1 + sq2 - ( sq1 * lon2 + sq2 * lon1 ) * 2 );
    }

    static double havDistance( double lat1, double lat2, double dLng ) {
        // Haversine of the central angle between two points, all in radians. EARTH_RADIUS *
        // inverseHaversine(result) gives the distance in meters.
        return haversine( lat1 - lat2 ) + haversine( dLng ) * Math.cos( lat1 ) * Math.cos( lat2 );
    }

    public static boolean segmentsIntersect( double x1, double y1, double x2, double y2,
                                             double x3, double y3, double x4, double y4 ) {
        // Uses <= 0, so touching endpoints and collinear overlapping segments count as
        // intersecting. Collinear disjoint ones do not, because orientation is nonzero there.
        return orientation( x1, y1, x2, y2, x3, y3 ) * orientation( x1, y1, x2, y2, x4, y4 ) <= 0 &&
                orientation( x3, y3, x4, y4, x1, y1 ) * orientation( x3, y3, x4, y4, x2, y2 ) <= 0;
    }

    // Version of % that is always positive
    static double modPositive( double n, double d ) {
        // Java % keeps the dividend's sign. For -0.2 and 1: -0.2 % 1 = -0.2, plus 1 gives 0.8, and
        // % 1 gives 0.8. A zero divisor yields NaN.
        return ( ( n % d ) + d ) % d;
    }

    static double clamp( double value, double low, double high ) {
        return value < low ? low : ( value > high ? high : value );
    }

    /**
     * @return negative / 0 / positive if p3 is counterclockwise / equal / clockwise on line segment
     *         p1<->p2.
     */
    public static int orientation( double x1, double y1, double x2, double y2, double x3, double y3 ) {
        final double dx1 = x2 - x1;
        final double dy1 = y2 - y1;
        final double dx2 = x3 - x1;
        final double dy2 = y3 - y1;
        double v = dx2 * dy1 - dy2 * dx1;
        // For collinear points, the sign comes from p3's position along the line. With p1=(0,0)
        // and p2=(2,0): p3=(1,0) gives 0, p3=(3,0) gives 1, and p3=(-1,0) gives -1.
        if( v == 0.0 ) {
            v = dx2 * dx1 + dy2 * dy1;
            if( v > 0.0 ) {
                v = ( dx2 - dx1 ) * dx1 + ( dy2 - dy1 ) * dy1;
                if( v < 0.0 ) {
                    v = 0.0;
                }
            }
        }
        return ( v < 0 ) ? -1 : ( ( v > 0 ) ? 1 : 0 );
    }
}
