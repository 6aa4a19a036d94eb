/*
 * Looks up the five views of a memory row by id (the select and status icons, and the date,
 * distance and status texts) and casts them into XossGMemoryAdapter.ViewHolder; reset sets them
 * back to null. Every lookup is required, so the item layout must contain all five ids.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class XossGMemoryAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.XossGMemoryAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_select, "field 'mIvSelect'");
    target.mIvSelect = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_date, "field 'mTvDate'");
    target.mTvDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_distance, "field 'mTvDistance'");
    target.mTvDistance = (TextView) view;
    view = finder.findRequiredView(source, R.id.iv_status, "field 'mIvStatus'");
    target.mIvStatus = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_status, "field 'mTvStatus'");
    target.mTvStatus = (TextView) view;
  }

  /**
   * Clears exactly the fields that inject sets.
   */
  public static void reset(im.xingzhe.adapter.XossGMemoryAdapter.ViewHolder target) {
    target.mIvSelect = null;
    target.mTvDate = null;
    target.mTvDistance = null;
    target.mIvStatus = null;
    target.mTvStatus = null;
  }
}
