/*
 * Attaches the club screen's title, next and back views to the activity's fields. Each lookup is
 * required, so a missing id fails the bind. reset clears the three references, and no listeners
 * are set here.
 */
package im.xingzhe.activity;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class TeamActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, im.xingzhe.activity.TeamActivity target, Object source) {
    target.titleView = (android.widget.TextView) finder.findRequiredView(source, R.id.titleView, "field 'titleView'");
    target.nextBtn = (android.widget.TextView) finder.findRequiredView(source, R.id.nextBtn, "field 'nextBtn'");
    target.backBtn = (android.widget.TextView) finder.findRequiredView(source, R.id.backBtn, "field 'backBtn'");
  }

  public static void reset(im.xingzhe.activity.TeamActivity target) {
    target.titleView = null;
    target.nextBtn = null;
    target.backBtn = null;
  }
}
