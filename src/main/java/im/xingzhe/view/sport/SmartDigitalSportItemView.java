/*
 * Digital sport item whose unit label can take a tap listener and shows a trailing icon when
 * tapping is offered. The listener is stored so bindViews can attach it even when it was set
 * before the views existed. bindItem shows the icon unless in edit mode; update shows it only when
 * neither sporting nor editing, so whichever of the two runs last decides.
 */
package im.xingzhe.view.sport;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.sport.ISportItem;

import java.util.Observable;

public class SmartDigitalSportItemView extends DigitalSportItemView {

    private OnClickListener unitClickListener;

    public SmartDigitalSportItemView(Context context) {
        super(context);
    }

    public SmartDigitalSportItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SmartDigitalSportItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void bindViews() {
        super.bindViews();

        // Re-attaches a listener set before binding; null leaves the label without one.
        unitView.setOnClickListener(unitClickListener);
    }

    public void setUnitOnClickListener(@Nullable OnClickListener l) {
        this.unitClickListener = l;
        if (unitView != null) {
            unitView.setOnClickListener(l);
        }
    }

    @Override
    public boolean bindItem(ISportItem sportItem) {
        // A null item counts as not editing, so the icon shows; unitView is used directly, so
        // bindViews must have run.
        final boolean isEditMode = sportItem != null && sportItem.getSportContext().isEditMode();
        setUnitClickable(!isEditMode);
        return super.bindItem(sportItem);
    }

    @Override
    public void update(Observable observable, Object data) {
        final boolean isSporting = sportItem != null && sportItem.isSporting();
        final boolean isEditMode = sportItem != null && sportItem.getSportContext().isEditMode();
        // This runs before the base update, so the icon reflects the item bound before this
        // notification.
        setUnitClickable(!isSporting && !isEditMode);
        super.update(observable, data);
    }

    /**
     * Only the end drawable and its 3 dp padding change; the click listener stays attached either
     * way.
     */
    private void setUnitClickable(boolean clickable) {
        if (clickable) {
            unitView.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, R.drawable.ic_sport_item_clickable, 0);
            unitView.setCompoundDrawablePadding(DensityUtil2.dp2px(getContext(), 3));
        } else {
            unitView.setCompoundDrawablesWithIntrinsicBounds(0,
                    0, 0, 0);
            unitView.setCompoundDrawablePadding(0);
        }
    }
}
