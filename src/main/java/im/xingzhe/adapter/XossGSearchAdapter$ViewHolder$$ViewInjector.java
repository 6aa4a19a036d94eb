/*
 * Binds the name text, signal text and bind button of a search result row into
 * XossGSearchAdapter.ViewHolder by resource id; reset sets those three fields to null. Each id is
 * looked up as required.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class XossGSearchAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.XossGSearchAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_name, "field 'mTvName'");
    target.mTvName = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_signal, "field 'mTvSignal'");
    target.mTvSignal = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_bind, "field 'mBtnBind'");
    target.mBtnBind = (Button) view;
  }

  public static void reset(im.xingzhe.adapter.XossGSearchAdapter.ViewHolder target) {
    target.mTvName = null;
    target.mTvSignal = null;
    target.mBtnBind = null;
  }
}
