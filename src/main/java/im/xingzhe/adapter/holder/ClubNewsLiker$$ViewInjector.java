/*
 * Connects the four view fields of a ClubNewsLiker holder to their widgets in a given layout, and
 * clears them again. inject finds each id through the ButterKnife Finder, which fails with an
 * exception naming the field if the id is absent, then casts to the field type. reset nulls all
 * four fields.
 */
package im.xingzhe.adapter.holder;

import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;
import im.xingzhe.view.UserAvatarView;

public class ClubNewsLiker$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, ClubNewsLiker target, Object source) {
    target.avatorView = (UserAvatarView) finder.findRequiredView(source, R.id.iv_avatar, "field 'avatorView'");
    target.userName = (TextView) finder.findRequiredView(source, R.id.tv_club_news_user_name, "field 'userName'");
    target.cityName = (TextView) finder.findRequiredView(source, R.id.tv_club_news_city, "field 'cityName'");
    target.medalContainer = (LinearLayout) finder.findRequiredView(source, R.id.medal_container_layout, "field 'medalContainer'");
  }

  public static void reset(ClubNewsLiker target) {
    target.avatorView = null;
    target.userName = null;
    target.cityName = null;
    target.medalContainer = null;
  }
}
