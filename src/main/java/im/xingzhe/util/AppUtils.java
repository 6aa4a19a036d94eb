/*
 * Static helpers shared across the app, each standing alone with no shared state. They build
 * server URLs and read and write the JSON kept for third-party bindings. They decode encoded
 * polylines and Baidu path strings, and format counts, distances and paces with Locale.US so the
 * decimal point is always a dot. They also round numbers, check coordinates, pick free file names,
 * expose files to the gallery, and hash bytes or files into lowercase hex.
 */
package im.xingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.calc.data.WorkoutSample;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Trackpoint;
import im.xingzhe.network.ApiClient2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    /** The server's root url, ending in "/". */
    public static String getServerUrl() {
        String host = ApiClient2.baseHost;
        // A null host is returned as null; a host without a trailing slash gets one, so callers
        // can append paths like "help/crash/" directly.
        return host == null || host.endsWith("/") ? host : host + "/";
    }

    public static String getCrashDocumentUrl() {
        return getServerUrl() + "help/crash/";
    }

    /** A relative avatar path is put under the server's root. */
    public static String buildAvatarUrl(String path) {
        if (path.startsWith("http://") || path.startsWith("https://")) {
            return path;
        }
        // A leading slash is dropped to avoid a double one: "/avatar/1.png" becomes the root plus
        // "avatar/1.png".
        return getServerUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The chat account of a user is the user id. */
    public static String buildChatUserId(String userId) {
        return userId;
    }

    /** A third-party binding is kept as a JSON object of its open id, token and nickname. */
    public static String encodeThirdPartyCredentials(String openId, String accessToken, String nickName) {
        JSONObject o = new JSONObject();
        try {
            // Any put that fails leaves the fields added so far, and the object is still returned
            // as text.
            o.put("openid", openId).put("access_token", accessToken).put("nick_name", nickName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return o.toString();
    }

    /** The nickname of a binding; a value that is not such an object is the name itself. */
    public static String decodeThirdPartyName(String content) {
        try {
            // A JSON object without "nick_name" yields the whole content, and text that is not
            // JSON, such as a plain "Tom", throws and is returned unchanged.
            return new JSONObject(content).optString("nick_name", content);
        } catch (Exception e) {
            return content;
        }
    }

    public static String decodeThirdPartyOpenId(String content) {
        return decodeThirdParty(content, "openid");
    }

    public static String decodeThirdPartyAccessToken(String content) {
        return decodeThirdParty(content, "access_token");
    }

    private static String decodeThirdParty(String content, String key) {
        try {
            // Returns null both when the content is not a JSON object and when the key is absent.
            return new JSONObject(content).optString(key, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** A province name that is itself a city (a municipality) is a city name as well. */
    public static boolean containsCityName(String province) {
        return City.getCityIdByName(province) > 0;
    }

    /** Decodes a Google encoded polyline. */
    public static List<LatLng> decodePolyline(String encoded) {
        List<LatLng> points = new ArrayList<>();
        int index = 0, lat = 0, lng = 0;
        // Each point is two variable-length numbers, latitude delta then longitude delta, added to
        // running totals in units of 1e-5 degrees. A string cut off inside a number throws
        // StringIndexOutOfBoundsException.
        while (index < encoded.length()) {
            int[] result = new int[2];
            for (int k = 0; k < 2; k++) {
                int b, shift = 0, value = 0;
                do {
                    // Each character minus 63 carries five value bits, and bit 0x20 means another
                    // character follows. For example 'A' (65) gives 2, with no continuation.
                    b = encoded.charAt(index++) - 63;
                    value |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                // The low bit holds the sign: 2 becomes +1 and 1 becomes ~0, which is -1.
                result[k] = (value & 1) != 0 ? ~(value >> 1) : (value >> 1);
            }
            lat += result[0];
            lng += result[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }

    /** A Baidu path: "lng,lat;lng,lat;...". */
    public static List<LatLng> parseLatLngList(String path) {
        List<LatLng> points = new ArrayList<>();
        if (TextUtils.isEmpty(path)) {
            return points;
        }
        for (String pair : path.split(";")) {
            String[] parts = pair.split(",");
            if (parts.length == 2) {
                // Longitude comes first in each pair, so "116.4,39.9" gives LatLng(39.9, 116.4).
                // Pairs without exactly two parts are skipped, and a non-numeric part throws
                // NumberFormatException.
                points.add(new LatLng(Double.parseDouble(parts[1]), Double.parseDouble(parts[0])));
            }
        }
        return points;
    }

    /** The difference of two wrapping 16-bit counters. */
    public static int diff16Bit(int current, int last) {
        // Masking undoes the wrap: current 5 after last 65534 gives 7.
        return (current - last) & 0xFFFF;
    }

    public static String formatCount(int count) {
        if (count < 10000) {
            return String.valueOf(count);
        }
        // 12345 becomes "1.2w"; counts below 10000, negatives included, are printed as they are.
        return String.format(Locale.US, "%.1fw", count / 10000f);
    }

    /** Metres as kilometres with two decimals. */
    public static String formatDistance(double meters) {
        // 1234.5 metres gives "1.23".
        return String.format(Locale.US, "%.2f", meters / 1000d);
    }

    public static String formatDistance(float meters) {
        return formatDistance((double) meters);
    }

    /** A distance value with two decimals. */
    public static String formatMeters(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    /** Seconds per kilometre as m'ss". */
    public static String formatPace(double secondsPerKm) {
        // Zero, negative, NaN and infinite paces show the placeholder instead.
        if (secondsPerKm <= 0 || Double.isInfinite(secondsPerKm) || Double.isNaN(secondsPerKm)) {
            return "--'--\"";
        }
        long s = Math.round(secondsPerKm);
        // 305.6 rounds to 306 seconds, which prints as 5'06".
        return String.format(Locale.US, "%d'%02d\"", s / 60, s % 60);
    }

    public static double roundTo(double value, int places) {
        return roundToPlaces(value, places);
    }

    public static double roundToPlaces(double value, int places) {
        // BigDecimal.valueOf throws NumberFormatException for NaN and infinities, so these are
        // returned unchanged.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        // BigDecimal.valueOf goes through the double's shortest decimal text, so 2.675 rounds half
        // up to 2.68.
        return BigDecimal.valueOf(value).setScale(places, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    public static float roundToPlaces(float value, int places) {
        return (float) roundToPlaces((double) value, places);
    }

    public static boolean isValidCoordinate(double latitude, double longitude) {
        // Math.abs of NaN fails both comparisons, so NaN is invalid. The exact point (0, 0) also
        // counts as invalid.
        return Math.abs(latitude) <= 90 && Math.abs(longitude) <= 180 && !(latitude == 0 && longitude == 0);
    }

    public static boolean isValidLocation(Location location) {
        return isValidCoordinate(location.getLatitude(), location.getLongitude());
    }

    public static boolean isValidTrackpoint(Trackpoint trackpoint) {
        return trackpoint != null && isValidCoordinate(trackpoint.getLatitude(), trackpoint.getLongitude());
    }

    /** A sample with a time, whose location (when it has one) is valid. */
    public static boolean isValidRecord(WorkoutSample sample) {
        // A sample needs a positive time, but one with no location still passes.
        if (sample == null || sample.getTime() <= 0) {
            return false;
        }
        LatLng location = sample.getLocation();
        return location == null || isValidCoordinate(location.latitude, location.longitude);
    }

    /** The rotation in degrees that the image's EXIF orientation asks for. */
    public static int getImageRotation(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                // Mirrored or transposed orientations, and images with no tag, give 0, as does a
                // file that cannot be read.
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** name + extension, or name(n) + extension when that file is already there. */
    public static String getUniqueFileName(File dir, String name, String extension) {
        String fileName = name + extension;
        // With a.gpx and a(1).gpx already in dir, name "a" and extension ".gpx" give "a(2).gpx".
        for (int i = 1; new File(dir, fileName).exists(); i++) {
            fileName = name + "(" + i + ")" + extension;
        }
        return fileName;
    }

    public static boolean isPackageInstalled(Activity activity, String packageName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static Intent newTaskIntent(Context context, Class<?> clazz) {
        // FLAG_ACTIVITY_NEW_TASK lets the intent be started from a context that is not an
        // activity.
        return new Intent(context, clazz).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** Lets the gallery see a saved file; a named one is added to the images under that title. */
    public static void scanMediaFile(Context context, String path, String fileName) {
        if (fileName != null) {
            try {
                // A failed insert is only printed, and the scan below still runs.
                MediaStore.Images.Media.insertImage(context.getContentResolver(), path, fileName, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }

    /** Shows the gender icon (level 0 male, 1 female) or hides it when unknown. */
    public static void setGenderIcon(int gender, LinearLayout container, ImageView genderView) {
        // A gender other than 0 or 1 hides the container, though the image level is still set.
        container.setVisibility(gender == 0 || gender == 1 ? View.VISIBLE : View.GONE);
        genderView.setImageLevel(gender);
    }

    public static String md5Hex(byte[] data) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(data));
        } catch (Exception e) {
            return null;
        }
    }

    public static String md5OfFile(File file) {
        try (InputStream in = new FileInputStream(file)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int n;
            // Reads in 8 KB chunks until read returns -1 at end of file; any I/O or digest error
            // gives null.
            while ((n = in.read(buffer)) > 0) {
                md.update(buffer, 0, n);
            }
            return hex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] sha1Bytes(String text) {
        try {
            // Digests the UTF-8 bytes into 20 bytes; null text or any failure gives null.
            return MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
        } catch (Exception e) {
            return null;
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // The mask keeps a negative byte from sign-extending, so -1 prints as "ff" and the
            // result is two hex digits per byte.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
