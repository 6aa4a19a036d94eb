/*
 * Looks up the rank icon, address text and rank value of a ranking row in source and assigns them
 * to the holder; reset sets the same three fields back to null. A missing id makes the lookup fail
 * with the field named in the message. A view of the wrong widget type under that id makes the
 * cast fail.
 */
package im.xingzhe.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.FontTextView;

// Generated code from Butter Knife. Do not modify!
public class RankListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.RankListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.rankIcon, "field 'rankIcon'");
    target.rankIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rankAddress, "field 'rankAddress'");
    target.rankAddress = (TextView) view;
    view = finder.findRequiredView(source, R.id.rankValue, "field 'rankValue'");
    target.rankValue = (FontTextView) view;
  }

  public static void reset(im.xingzhe.adapter.RankListAdapter.ViewHolder target) {
    target.rankIcon = null;
    target.rankAddress = null;
    target.rankValue = null;
  }
}
