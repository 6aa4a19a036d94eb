package im.xingzhe.util.ui;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The theme's list divider between the clubs of a list, in the given orientation.
 */
public class ClubDividerDecoration extends DividerItemDecoration {

    public ClubDividerDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
