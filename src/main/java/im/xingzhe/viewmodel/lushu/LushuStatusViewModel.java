/*
 * Sets the action and collect indicators for a Lushu. The main button's text and icon depend on
 * whether the Lushu has a local id and whether it needs an update, while the collect icon and
 * count depend on whether it is collected. Icons are read from the current theme's RouteBookStyle
 * attributes on every call, and setLushu triggers notifyChange so the bindings read them again.
 */
package im.xingzhe.viewmodel.lushu;

import android.content.Context;
import android.content.res.TypedArray;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.drawable.Drawable;

import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;

public class LushuStatusViewModel extends BaseObservable {

    private Context context;
    private Lushu lushu;

    public LushuStatusViewModel(Context context, Lushu lushu) {
        this.lushu = lushu;
        this.context = context;
    }

    public void setLushu(Lushu lushu) {
        this.lushu = lushu;
        notifyChange();
    }

    @Bindable
    public String getCountText() {

        // A non-null id shows update or use; without one, the download count is shown instead.
        if(lushu.getId() != null) {
            if(lushu.isNeedUpdate()) {
                return context.getString(R.string.update);
            } else {
                return context.getString(R.string.lushu_info_use);
            }
        }

        return String.valueOf(lushu.getDownloadCount());
    }

    @Bindable
    public Drawable getIcon() {

        // fetch header icon and footer icon from theme.
        TypedArray array = context.getTheme().obtainStyledAttributes(R.styleable.RouteBookStyle);
        Drawable headerIcon = array.getDrawable(8);
        Drawable footerIcon = array.getDrawable(5);
        // The drawables are read before recycle releases the TypedArray for reuse, so they can
        // still be returned afterwards.
        array.recycle();

        // With an id, a Lushu that needs an update shows the update icon and any other shows the
        // index-8 theme icon; without an id, the index-5 icon is shown.
        if(lushu.getId() != null) {
            if (lushu.isNeedUpdate()) {
                return context.getResources().getDrawable(R.drawable.ic_route_info_update);
            } else {
                return headerIcon;
            }
        }

        return footerIcon;
    }

    @Bindable
    public Drawable getCollectIcon() {

        // fetch header icon and footer icon from theme.
        TypedArray array = context.getTheme().obtainStyledAttributes(R.styleable.RouteBookStyle);
        Drawable headerIcon = array.getDrawable(3);
        Drawable footerIcon = array.getDrawable(7);
        array.recycle();

        return !lushu.isCollected() ? footerIcon : headerIcon;
    }

    @Bindable
    public String getCollectCountText() {
        int collectCount = lushu.getCollectCount();
        // A count of zero or less becomes 1 if the Lushu is collected and 0 if not, so a count of
        // 0 with isCollected true shows 1.
        collectCount = collectCount > 0 ? collectCount
                : (lushu.isCollected() ? 1 : 0);
        return String.valueOf(collectCount);
    }
}
