/*
 * Contract for a dashboard display's state: style model, sport items, panel segments, index and
 * type. In the mode constants, the default is MULTI (2).
 */
package im.xingzhe.mvp.view.sportdata;

import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.mvp.view.sport.PanelSize;
import im.xingzhe.view.theme.DashboardStyle;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface SportDisplay {

    int MODE_NONE = 0;
    int MODE_SINGLE = 1;
    int MODE_MULTI = 2;
    int MODE_DEFAULT = MODE_MULTI;

    /**
     * This marker has source retention, so it is dropped at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface SourceMarker {
    }

    void setModel(DashboardStyle mModel);

    void setItems(ISportItem[] items);

    boolean isReady();

    @SourceMarker
    int getType();

    int getIndex();

    ISportItem[] getItems();

    PanelSize[] getSegments();

    DashboardStyle getModel();

    boolean isSpecial();
}
