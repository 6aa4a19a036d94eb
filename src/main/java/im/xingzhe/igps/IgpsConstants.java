/*
 * Shared constants for the device and account feature. They hold the model name prefixes that
 * IgpsActivity compares against lowercased device names to choose a picture, and the app
 * identifier sent as the appid parameter of the login page that IgpsAuthActivity loads. They also
 * hold an upload address and numeric error codes.
 */
package im.xingzhe.igps;

public class IgpsConstants {

    public static final String TAG = "igpsTag";

    public static final String MODEL_PREFIX = "igs";

    /**
     * All prefixes are lowercase because they are matched against lowercased names.
     */
    public static final String MODEL_IGS20 = "igs20";
    public static final String MODEL_IGS20P = "igs20p";
    public static final String MODEL_IGS60 = "igs60";
    public static final String MODEL_IGS216 = "igs216";
    public static final String MODEL_IGS50 = "igs50";

    public static final String APP_ID = "YOUR_APP_ID"; // 产品编码

    private static final String DOMAIN_URL = "https://my.igpsport.com";
    public static final String LOGIN_AUTH_URL = DOMAIN_URL + "/webapi/WebLoginAuth?appid=" + APP_ID;
    public static final String UPLOAD_FIT_URL = DOMAIN_URL + "/Partner/UplodFit";

    public static final int ERROR_CODE_1 = -10001;
    public static final int ERROR_CODE_2 = -10002;
    public static final int ERROR_CODE_3 = -10003;
    public static final int ERROR_CODE_4 = -10004;
    public static final int ERROR_CODE_5 = -10005;
    public static final int ERROR_CODE_6 = -20001;
    public static final int ERROR_CODE_7 = -20002;
    public static final int ERROR_CODE_8 = -20003;

}
