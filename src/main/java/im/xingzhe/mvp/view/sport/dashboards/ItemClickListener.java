package im.xingzhe.mvp.view.sport.dashboards;

import android.view.View;

import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.mvp.view.sportdata.SportDisplay;

/**
 * The model is passed along so a listener shared by several dashboards can tell which one was
 * clicked.
 */
public interface ItemClickListener {

    /**
     * 数据盘中的某一项被点击时回调
     * @param index 被点击项的位置
     * @param item 被点击的项
     */
    void onItemClick(SportDisplay model, int index, ISportItem item, View view);
}
