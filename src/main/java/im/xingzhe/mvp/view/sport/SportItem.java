package im.xingzhe.mvp.view.sport;

import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

/**
 * 运动数据项: a data type of the dashboard with its title and icon.
 */
public class SportItem {

    int id;
    @StringRes
    int titleRes;
    @DrawableRes
    int iconRes;

    public SportItem(int id, @StringRes int titleRes, @DrawableRes int iconRes) {
        this.id = id;
        this.titleRes = titleRes;
        this.iconRes = iconRes;
    }

    public int getId() {
        return id;
    }
}
