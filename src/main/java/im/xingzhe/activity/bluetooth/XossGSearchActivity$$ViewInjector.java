/*
 * Binds the five views of the XossGSearchActivity layout to its fields by resource id, casting
 * each to the field's type; a missing id makes findRequiredView fail. None of these views gets a
 * listener here.
 */
package im.xingzhe.activity.bluetooth;

import android.support.v7.widget.RecyclerView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.RippleView;

public class XossGSearchActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.bluetooth.XossGSearchActivity target, Object source) {
    target.mTvSearchStatus = (TextView) finder.findRequiredView(source, R.id.tv_search_status, "field 'mTvSearchStatus'");
    target.mRippleView = (RippleView) finder.findRequiredView(source, R.id.ripple_view, "field 'mRippleView'");
    target.mRlSearch = (RelativeLayout) finder.findRequiredView(source, R.id.rl_search, "field 'mRlSearch'");
    target.mRvXossG = (RecyclerView) finder.findRequiredView(source, R.id.rv_xoss_g, "field 'mRvXossG'");
    target.mLlFound = (LinearLayout) finder.findRequiredView(source, R.id.ll_found, "field 'mLlFound'");
  }

  /**
   * After this the fields are null until inject runs again.
   */
  public static void reset(im.xingzhe.activity.bluetooth.XossGSearchActivity target) {
    target.mTvSearchStatus = null;
    target.mRippleView = null;
    target.mRlSearch = null;
    target.mRvXossG = null;
    target.mLlFound = null;
  }
}
