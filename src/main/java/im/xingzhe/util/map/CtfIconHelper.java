/*
 * Maps a CTF type code to its icon drawable, loaded from the app resources on each call.
 */
package im.xingzhe.util.map;

import android.graphics.drawable.Drawable;

import im.xingzhe.App;
import im.xingzhe.R;

public class CtfIconHelper {

    public static final String TYPE_1 = "1";
    public static final String TYPE_2 = "2";
    public static final String TYPE_3 = "3";
    public static final String TYPE_4 = "4";
    public static final String TYPE_HC = "HC";

    public static Drawable getIcon(String ctfType) {
        Drawable result = null;
        // Switching on a String throws NullPointerException for a null ctfType, and matching is
        // exact and case-sensitive, so "hc" does not match TYPE_HC.
        switch (ctfType) {
            case TYPE_1:
                result = App.getInstance().getResources().getDrawable(R.drawable.ic_ca_ctf_1);
                break;
            case TYPE_2:
                result = App.getInstance().getResources().getDrawable(R.drawable.ic_ca_ctf_2);
                break;
            case TYPE_3:
                result = App.getInstance().getResources().getDrawable(R.drawable.ic_ca_ctf_3);
                break;
            case TYPE_4:
                result = App.getInstance().getResources().getDrawable(R.drawable.ic_ca_ctf_4);
                break;
            case TYPE_HC:
                result = App.getInstance().getResources().getDrawable(R.drawable.ic_ca_ctf_hc);
                break;
            // Any unrecognised code falls back to the TYPE_1 icon.
            default:
                result = App.getInstance().getResources().getDrawable(R.drawable.ic_ca_ctf_1);
                break;
        }

        return result;
    }
}
