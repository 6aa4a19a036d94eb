/*
 * Fills and clears the six view fields a SimpleClubNews holder uses: the inherited BaseClubNews
 * fields are handled first, then the container, picture, content, small title and two text lines
 * are found by id.
 */
package im.xingzhe.adapter.holder;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class SimpleClubNews$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.adapter.holder.SimpleClubNews target, Object source) {
    BaseClubNews$$ViewInjector.inject(finder, target, source);
    View view;
    // All six lookups are required, so a layout without any of these ids fails with a message
    // naming the field.
    view = finder.findRequiredView(source, R.id.ct_pic_with_text, "field 'containerView'");
    target.containerView = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.iv_club_pic, "field 'picView'");
    target.picView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_club_content, "field 'contentView'");
    target.contentView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_title_small, "field 'titleSmallView'");
    target.titleSmallView = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_text1, "field 'textView1'");
    target.textView1 = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_club_text2, "field 'textView2'");
    target.textView2 = (TextView) view;
  }

  /**
   * Nulls the fields after the base reset, dropping the holder's references to the views.
   */
  public static void reset(im.xingzhe.adapter.holder.SimpleClubNews target) {
    BaseClubNews$$ViewInjector.reset(target);
    target.containerView = null;
    target.picView = null;
    target.contentView = null;
    target.titleSmallView = null;
    target.textView1 = null;
    target.textView2 = null;
  }
}
