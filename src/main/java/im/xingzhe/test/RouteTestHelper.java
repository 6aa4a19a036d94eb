/*
 * Holds small static experiments that print to the console: list behaviour, a distance check, time
 * and message formatting, polyline decoding and Baidu coordinate conversion. main is empty and
 * only testReturnFlow calls another method here, so each experiment runs only when invoked
 * directly.
 */
package im.xingzhe.test;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class RouteTestHelper {

    private static void testListRemoveAll(){
        List<String>  arrA = new ArrayList<>();
        arrA.add("aaa");
        arrA.add("bbb");
        arrA.add("ccc");
        arrA.add("ddd");

        List<String> arrB = new ArrayList<>();
        arrB.add("bbb");
        arrB.add("ccc");
        arrB.add("eee");

        // removeAll drops "bbb" and "ccc" and ignores "eee", so this prints true and then 2.
        System.out.println(arrA.removeAll(arrB));
        System.out.println(arrA.size());

    }

    private static boolean isUnitDifference(double dis1, double dis2, int cellNum) {

        System.out.println(dis1 / cellNum - dis2 / cellNum);
        // Compares the per-cell difference exactly with 1; 20 and 10 over 10 cells give 2 - 1 = 1,
        // so true.
        return dis1 / cellNum - dis2 / cellNum == 1;
    }


    public static void printLongFormat(){

        String format = TimeFormatter.format(123456L, 2);
        System.out.println(format);
    }

    public static void printPolylinePoints(){

        String ployline = "}a{}DuqrdV??aBc@gAYUGc@MwA_@QESAEAc@KyAc@g@OkEmAe@MWGk@KICi@Iy@OM?I@c@L{@\\EB[Tq@x@ED";

        System.out.println(ployline.length());

        List<LatLng> latlngs = AppUtils.decodePolyline(ployline);
        for (LatLng point : latlngs){
            System.out.println("latlng : " + point.toString());
        }

    }


    static void testListInsert(){

        ArrayList<String> arr = new ArrayList<>();
        arr.add("a");
        arr.add("b");

        // Inserting at size() - 1 = 1 puts "c" before the last element, giving a, c, b.
        arr.add(arr.size() - 1, "c");

        System.out.println(arr.get(0));

        for (String a : arr){
            System.out.println(a);
        }


    }

    private static void printDistanceMessage(){

        // The #.## pattern drops a zero fraction, so 0 is written as "0".
        String msg = MessageFormat.format("本次一共骑行了{0,number,#.##}公里，花费了.", 0);

        System.out.print(msg);


    }

    private static void testReturnFlow(){
        System.out.println("testReturn 1111");

        emptyHelper();

        System.out.println("testReturn 2222");

    }

    private static void emptyHelper(){

    }


    private static void unusedStub() {

    }

    public static void noOp(){

    }
    public static void main(String[] args){
    }



    private void printCoordinateOffset(){
        LatLng point = new LatLng(31.341174, 121.583140); // GPS
        CoordinateConverter converter = new CoordinateConverter();
        converter.coord(point);
        converter.from(CoordinateConverter.CoordType.GPS);
        LatLng baidu = converter.convert();
        System.out.println("baidu = " + baidu.toString());

        CoordinateConverter converter0 = new CoordinateConverter();
        // The already converted point is converted again as if it were GPS; the difference printed
        // below is how far one conversion moves a point near this location.
        converter0.coord(baidu);
        converter0.from(CoordinateConverter.CoordType.GPS);
        LatLng baidu00 = converter0.convert();
        System.out.println("baidu00 = " + baidu00.toString());

        double laOff = baidu00.latitude - baidu.latitude , loOff = baidu00.longitude - baidu.longitude;

        System.out.println("latOff = " + laOff + " , lonOff = " + loOff);

    }
}
