/*
 * Binds the announcement screen's views into its fields by resource ID and routes clicks on the
 * publish button to topView. reset drops those references again.
 */
package im.xingzhe.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import im.xingzhe.R;

public class AnnouncementActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.AnnouncementActivity target, Object source) {
    target.photoList = (RecyclerView) finder.findRequiredView(source, R.id.rv_photo, "field 'photoList'");
    target.content = (EditText) finder.findRequiredView(source, R.id.et_announcement_content, "field 'content'");
    target.hintView = (TextView) finder.findRequiredView(source, R.id.input_hint, "field 'hintView'");
    View view;
    // One lookup serves both the nextBtn field and its listener, so the stored button is the same
    // view that calls topView.
    view = finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn' and method 'topView'");
    target.nextBtn = (TextView) view;
    // ButterKnife's DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap
    // should reach topView once rather than publishing twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View clicked
        ) {
          target.topView(clicked);
        }
      });
    target.titleView = (TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
  }

  /**
   * Clears every field that inject set, so the target holds no views after its layout is gone.
   */
  public static void reset(im.xingzhe.activity.AnnouncementActivity target) {
    target.photoList = null;
    target.content = null;
    target.hintView = null;
    target.nextBtn = null;
    target.titleView = null;
  }
}
