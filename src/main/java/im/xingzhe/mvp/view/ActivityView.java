/*
 * Screen contract joining dialog and legacy views. startActivity and getPackageName match
 * Context's own signatures, so any Activity subclass already fulfils both of them.
 */
package im.xingzhe.mvp.view;

import android.content.Intent;

import im.xingzhe.model.json.RecommendationLushu;
import im.xingzhe.mvp.listener.DialogView;
import im.xingzhe.mvp.listener.LegacyView;

public interface ActivityView extends DialogView, LegacyView {
    void setFlag(Boolean flag);

    void showRecommendedLushu(RecommendationLushu lushu);

    public void startActivity(Intent intent);

    public String getPackageName();
}
