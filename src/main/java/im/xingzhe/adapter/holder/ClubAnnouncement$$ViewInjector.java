/*
 * Extends the ImagesNews binding for a ClubAnnouncement holder. Inherited views are bound or reset
 * first, then the two announcement views are handled by their layout ids as required fields.
 */
package im.xingzhe.adapter.holder;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class ClubAnnouncement$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.holder.ClubAnnouncement target, Object source) {
    ImagesNews$$ViewInjector.inject(finder, target, source);
    target.announcementTextView = (android.widget.TextView) finder.findRequiredView(source, R.id.tv_announcement_content, "field 'announcementTextView'");
    target.newsImages = (android.view.ViewGroup) finder.findRequiredView(source, R.id.ct_news_img, "field 'newsImages'");
  }

  public static void reset(im.xingzhe.adapter.holder.ClubAnnouncement target) {
    ImagesNews$$ViewInjector.reset(target);
    target.announcementTextView = null;
    target.newsImages = null;
  }
}
