/*
 * Binds the medal-slot screen's views into the activity's package-visible fields, and clears them
 * again. inject looks up each of fifteen views by resource id in source through the ButterKnife
 * finder and casts it to the field's type. reset sets the same fields back to null so the activity
 * no longer holds the views. inject must run after the layout is in place, since every lookup is a
 * required one.
 */
package im.xingzhe.activity;

import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class AddUserMedalPendantActivity$$ViewInjector {
    /**
     * findRequiredView uses the quoted field text only to describe a missing view, so a layout
     * lacking any of these ids makes injection fail at that line rather than leave a null field.
     * Each cast must match the widget type the layout declares for that id.
     */
    public static void inject(ButterKnife.Finder finder, final AddUserMedalPendantActivity target, Object source) {
        target.toolbarTitle = (TextView) finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
        target.toolbar = (Toolbar) finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.ivMedalOne = (ImageView) finder.findRequiredView(source, R.id.iv_medal_one, "field 'ivMedalOne'");
        target.tvMedalOne = (TextView) finder.findRequiredView(source, R.id.tv_medal_one, "field 'tvMedalOne'");
        target.messageArrow1 = (ImageView) finder.findRequiredView(source, R.id.messageArrow1, "field 'messageArrow1'");
        target.levelOne = (RelativeLayout) finder.findRequiredView(source, R.id.level_one, "field 'levelOne'");
        target.ivMedalTwo = (ImageView) finder.findRequiredView(source, R.id.iv_medal_two, "field 'ivMedalTwo'");
        target.tvMedalTwo = (TextView) finder.findRequiredView(source, R.id.tv_medal_two, "field 'tvMedalTwo'");
        target.messageArrow2 = (ImageView) finder.findRequiredView(source, R.id.messageArrow2, "field 'messageArrow2'");
        target.levelTwo = (RelativeLayout) finder.findRequiredView(source, R.id.level_two, "field 'levelTwo'");
        target.ivMedalThree = (ImageView) finder.findRequiredView(source, R.id.iv_medal_three, "field 'ivMedalThree'");
        target.tvMedalThree = (TextView) finder.findRequiredView(source, R.id.tv_medal_three, "field 'tvMedalThree'");
        // The third slot's arrow goes to messageArrow with no digit, unlike messageArrow1 and
        // messageArrow2 for the first two slots.
        target.messageArrow = (ImageView) finder.findRequiredView(source, R.id.messageArrow, "field 'messageArrow'");
        target.levelThree = (RelativeLayout) finder.findRequiredView(source, R.id.level_three, "field 'levelThree'");
        target.activityAddMedalShow = (LinearLayout) finder.findRequiredView(source, R.id.activity_add_medal_show, "field 'activityAddMedalShow'");
    }

    /**
     * Nulls every field that inject assigns. A view added to inject needs a matching line here, or
     * the activity keeps that reference after reset.
     */
    public static void reset(AddUserMedalPendantActivity target) {
        target.toolbarTitle = null;
        target.toolbar = null;
        target.ivMedalOne = null;
        target.tvMedalOne = null;
        target.messageArrow1 = null;
        target.levelOne = null;
        target.ivMedalTwo = null;
        target.tvMedalTwo = null;
        target.messageArrow2 = null;
        target.levelTwo = null;
        target.ivMedalThree = null;
        target.tvMedalThree = null;
        target.messageArrow = null;
        target.levelThree = null;
        target.activityAddMedalShow = null;
    }
}
