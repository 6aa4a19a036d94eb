/*
 * Maps the class's share type codes 1 to 4 to Umeng SHARE_MEDIA values and asks UMShareAPI whether
 * the matching app is installed. Any other code returns false without calling Umeng.
 */
package im.xingzhe.util;

import android.app.Activity;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SharePlatformUtils {
    public static final int TYPE_WEIXIN = 1;
    public static final int TYPE_QQ = 2;
    public static final int TYPE_QZONE = 3;
    public static final int TYPE_SINA = 4;

    public static boolean isShareAppInstalled(Activity context, int type) {
        boolean result;
        switch (type){
            case TYPE_WEIXIN:
                result = UMShareAPI.get(context).isInstall(context, SHARE_MEDIA.WEIXIN);
                break;
            case TYPE_QQ:
                result = UMShareAPI.get(context).isInstall(context,SHARE_MEDIA.QQ);
                break;
            case TYPE_QZONE:
                result = UMShareAPI.get(context).isInstall(context,SHARE_MEDIA.QZONE);
                break;
            case TYPE_SINA:
                result = UMShareAPI.get(context).isInstall(context,SHARE_MEDIA.SINA);
                break;
                default:
                    result = false;
        }
        return result;
    }
}
