/*
 * Declares sharing text to a platform named by string, and receiving a share result as an Umeng
 * SHARE_MEDIA platform with a JSON object.
 */
package im.xingzhe.mvp.presetner.compare;

import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

public interface SharePresenter extends BasePresenter {

    void shareText(String platformName, String content);

    void onShareResult(SHARE_MEDIA platform, JSONObject jsonObject);

}
