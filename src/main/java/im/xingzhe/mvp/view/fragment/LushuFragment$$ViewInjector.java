/*
 * Binds LushuFragment's radio group field and two click handlers to views in an already inflated
 * layout. The reset method drops only the field reference.
 */
package im.xingzhe.mvp.view.fragment;

import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class LushuFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final LushuFragment target, Object source) {
        target.radioGroup = (RadioGroup) finder.findRequiredView(source, R.id.lushu_top_selector, "field 'radioGroup'");
        // Each lookup fails with the quoted description if the id is missing from the layout. The
        // debouncing listener turns a burst of rapid taps into a single call on the target method.
        finder.findRequiredView(source, R.id.createView, "method 'onCreateViewClick'").setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view
                    ) {
                        target.onCreateViewClick();
                    }
                });
        finder.findRequiredView(source, R.id.menu_lushu_help, "method 'onLushuHelp'").setOnClickListener(
                new DebouncingOnClickListener() {
                    @Override public void doClick(
                            View view
                    ) {
                        target.onLushuHelp();
                    }
                });
    }

    /**
     * Only the radio group field is cleared; the click listeners stay attached to their views.
     */
    public static void reset(LushuFragment target) {
        target.radioGroup = null;
    }
}
