package im.xingzhe.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A popup menu anchored to a view (menu items from a menu resource, see inflate).
 */
public class PopupMenuHelper extends PopupMenu {

    public PopupMenuHelper(Context context, View anchor) {
        this(context, anchor, Gravity.NO_GRAVITY);
    }

    public PopupMenuHelper(Context context, View anchor, int gravity) {
        super(context, anchor, gravity);
    }

    public void inflateMenu(int menuRes) {
        inflate(menuRes);
    }
}
