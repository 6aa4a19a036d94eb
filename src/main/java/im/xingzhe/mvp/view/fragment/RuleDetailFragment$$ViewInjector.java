/*
 * Binds the hots label and grid fields of RuleDetailFragment to views in its inflated layout;
 * reset clears both references.
 */
package im.xingzhe.mvp.view.fragment;

import android.widget.GridView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class RuleDetailFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, RuleDetailFragment target, Object source) {
        target.tvHots = (TextView) finder.findRequiredView(source, R.id.tvHots, "field 'tvHots'");
        target.gridView = (GridView) finder.findRequiredView(source, R.id.gridView, "field 'gridView'");
    }

    public static void reset(RuleDetailFragment target) {
        target.tvHots = null;
        target.gridView = null;
    }
}
