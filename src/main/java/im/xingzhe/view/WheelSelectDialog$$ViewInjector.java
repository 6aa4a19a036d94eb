/*
 * Binds WheelSelectDialog's cancel, title, confirm and wheel fields from source by id, and reset
 * nulls the same four. findRequiredView fails with the quoted field name when an id is missing, so
 * the layout must contain all four views.
 */
package im.xingzhe.view;

import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class WheelSelectDialog$$ViewInjector {

    public static void inject(ButterKnife.Finder finder, final WheelSelectDialog target, Object source) {
        target.mTvCancel = (TextView) finder.findRequiredView(source, R.id.tv_cancel, "field 'mTvCancel'");
        target.mTvTitle = (TextView) finder.findRequiredView(source, R.id.tv_title, "field 'mTvTitle'");
        target.mTvConfirm = (TextView) finder.findRequiredView(source, R.id.tv_confirm, "field 'mTvConfirm'");
        target.mWheelSelect = (SprintDataFieldPicker) finder.findRequiredView(source, R.id.wheel_select, "field " +
                "'mWheelSelect'");
    }

    public static void reset(WheelSelectDialog target) {
        target.mTvCancel = null;
        target.mTvTitle = null;
        target.mTvConfirm = null;
        target.mWheelSelect = null;
    }
}
