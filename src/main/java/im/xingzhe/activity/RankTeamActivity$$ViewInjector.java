/*
 * Binds RankTeamActivity's title, image, pull-to-refresh and list views to its fields through
 * findRequiredView, which fails at once if an id is missing from the layout. reset sets the same
 * four fields back to null.
 */
package im.xingzhe.activity;

import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class RankTeamActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final RankTeamActivity target, Object source) {
    target.mTitleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'mTitleView'");
    target.mImageView = (ImageView) finder.findRequiredView(source, R.id.imageView, "field 'mImageView'");
    target.mRefreshView = (PtrFrameLayout) finder.findRequiredView(source, R.id.refreshView, "field 'mRefreshView'");
    target.mListView = (ListView) finder.findRequiredView(source, R.id.listView, "field 'mListView'");
  }

  public static void reset(RankTeamActivity target) {
    target.mTitleView = null;
    target.mImageView = null;
    target.mRefreshView = null;
    target.mListView = null;
  }
}
