/*
 * Injects and clears the two medal-specific views of a ClubNewsMedal on top of the views it
 * inherits from ImagesNews.
 */
package im.xingzhe.adapter.holder;

import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubNewsMedal$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ClubNewsMedal target, Object source) {
    // The inherited ImagesNews fields are injected first, then the two medal views; reset follows
    // the same order.
    ImagesNews$$ViewInjector.inject(finder, target, source);
    target.medalTitleView = (TextView) finder.findRequiredView(source, R.id.tv_club_news_medal_content, "field 'medalTitleView'");
    target.medalPic = (ImageView) finder.findRequiredView(source, R.id.iv_news_medal_pic, "field 'medalPic'");
  }

  public static void reset(ClubNewsMedal target) {
    ImagesNews$$ViewInjector.reset(target);
    target.medalTitleView = null;
    target.medalPic = null;
  }
}
