/*
 * Mutable SportDisplay holding an index, sport items, panel segments and a DashboardStyle.
 * setModel and resetModel both just replace the model. Type and the special flag are read from the
 * model, equality and hashing cover all four fields, and clone copies the items array.
 */
package im.xingzhe.mvp.view.sportdata;

import com.alibaba.fastjson.annotation.JSONField;

import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.mvp.view.sport.PanelSize;
import im.xingzhe.view.theme.DashboardStyle;

import java.util.Arrays;

public class SportDisplayState implements SportDisplay, Cloneable {

    private int index;
    private ISportItem[] items;
    /**
     * fastjson skips segments and model when serializing and when deserializing.
     */
    @JSONField(deserialize = false, serialize = false)
    private PanelSize[] segments;
    @JSONField(deserialize = false, serialize = false)
    private DashboardStyle model;

    public SportDisplayState(DashboardStyle model) {
        this.model = model;
        index = 0;
    }

    @Override
    public int getType() {
        // Without a model, the type falls back to MODE_SINGLE (1).
        return model == null ? MODE_SINGLE : model.getType();
    }

    public void setIndex(int index) {
        this.index = index;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setItems(ISportItem[] items) {
        this.items = items;
    }

    @Override
    public ISportItem[] getItems() {
        return items;
    }

    public void setSegments(PanelSize[] segments) {
        this.segments = segments;
    }

    @Override
    public PanelSize[] getSegments() {
        return segments;
    }

    public void resetModel(DashboardStyle model) {
        this.model = model;
    }

    @Override
    public DashboardStyle getModel() {
        return model;
    }

    @Override
    public void setModel(DashboardStyle model) {
        this.model = model;
    }

    @Override
    public boolean isSpecial() {
        if (model == null) {
            return false;
        }
        // Special means the model type is 2, the value of MODE_MULTI. A missing model is never
        // special.
        return model.getType() == 2;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SportDisplayState that = (SportDisplayState) o;

        if (index != that.index) return false;
        if (!Arrays.equals(items, that.items)) return false;
        if (!Arrays.equals(segments, that.segments)) return false;
        // Segments and model count toward equality even though fastjson skips them.
        return model != null ? model.equals(that.model) : that.model == null;

    }

    @Override
    public int hashCode() {
        int result = index;
        result = 31 * result + Arrays.hashCode(items);
        result = 31 * result + Arrays.hashCode(segments);
        result = 31 * result + (model != null ? model.hashCode() : 0);
        return result;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        SportDisplayState state = (SportDisplayState) super.clone();
        // super.clone copies fields shallowly. items gets a new array holding the same ISportItem
        // objects, while segments and model stay shared with the original.
        state.items = Arrays.copyOf(this.items, this.items.length);
        return state;
    }
}
