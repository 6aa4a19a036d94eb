/*
 * Fills a vertical panel, hidden at first, with a name line and an info line from a latest
 * location, and slides the panel in and out. The info line gives the speed in km/h to one decimal
 * place, then the position's time in the short local format when the location has one. bind and
 * setLatestLocation do exactly the same thing.
 */
package im.xingzhe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.util.ui.AnimationUtil;

import java.text.DateFormat;

/**
 * The panel over the map with a team member's name, speed and time of the last position.
 */
public class SportMapUserInfoView extends LinearLayout {

    private final TextView nameView;
    private final TextView infoView;

    public SportMapUserInfoView(Context context) {
        this(context, null);
    }

    public SportMapUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        nameView = new TextView(context);
        infoView = new TextView(context);
        addView(nameView);
        addView(infoView);
        // Starts gone; show slides it in.
        setVisibility(GONE);
    }

    public void bind(LatestLocation location) {
        setLatestLocation(location);
    }

    public void setLatestLocation(LatestLocation location) {
        ServerUser user = location.getServerUser();
        // Without a user the name line is emptied.
        nameView.setText(user != null ? user.getName() : null);
        // For example, a speed of 23.46 gives "23.5 km/h"; the default locale decides the decimal
        // sign.
        String info = String.format("%.1f km/h", location.getSpeed());
        if (location.getDateTime() != null) {
            info += "  " + DateFormat.getTimeInstance(DateFormat.SHORT).format(location.getDateTime());
        }
        infoView.setText(info);
    }

    public void show() {
        AnimationUtil.slideIn(this, false, null);
    }

    public void hide() {
        AnimationUtil.slideOut(this, null);
    }
}
