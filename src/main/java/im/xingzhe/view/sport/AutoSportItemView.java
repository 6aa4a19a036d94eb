/*
 * Dashboard tile that shows one main value in an AutoDashboardView, with two nested digital item
 * views for cadence and heart rate. bindViews must run first, because bindItem, update,
 * setTextSize and applyAnimateFactor all use dashboardView without a null check. For a
 * SportAutoDashboardItem, bindItem passes its cadence and heart rate sub-items to the two child
 * views. update forwards every notification to those children, and the BLE connection state
 * decides whether each child is visible. The animation factor fades the board and children and
 * scales the value text between minTextSize and textSize.
 */
package im.xingzhe.view.sport;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import im.xingzhe.R;
import im.xingzhe.lib.widget.AutoDashboardView;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.sport.BleConnectionState;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.SportAutoDashboardItem;
import im.xingzhe.settings.TypefaceManager;
import im.xingzhe.view.theme.DashboardStyle;

import java.util.Observable;

public class AutoSportItemView extends AbsSportItemView {

    private AutoDashboardView dashboardView;
    private DigitalSportItemView cadenceView;
    private DigitalSportItemView heartRateView;

    // 原始字号，用于按比例缩放
    private float textSize = 0f;
    /**
     * Lower end of the text scaling range, used when the animation factor is 0.
     */
    private float minTextSize = 0f;

    public AutoSportItemView(Context context) {
        super(context);
    }

    public AutoSportItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSportItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Children are reached only after bindViews has found them. Before that, only this view stores
     * the theme.
     */
    @Override
    public void setTheme(DashboardStyle theme) {
        super.setTheme(theme);
        if (cadenceView != null) {
            cadenceView.setTheme(theme);
        }

        if (heartRateView != null) {
            heartRateView.setTheme(theme);
        }
    }

    /**
     * Both children get their own bindViews call and a text size of 36 dp converted to pixels,
     * independent of this view's textSize.
     */
    @Override
    public void bindViews() {
        dashboardView = (AutoDashboardView) findViewById(R.id.sport_item_auto_dashboard);
        Typeface typeface =  TypefaceManager.getInstance().getTypeface(1);
        dashboardView.setTypeface(typeface);

        cadenceView = (DigitalSportItemView) findViewById(R.id.sport_item_cadence);
        heartRateView = (DigitalSportItemView) findViewById(R.id.sport_item_heart_rate);

        cadenceView.bindViews();
        cadenceView.setTextSize(DensityUtil2.dpToPx(getContext(), 36.0F));
        heartRateView.bindViews();
        heartRateView.setTextSize(DensityUtil2.dpToPx(getContext(), 36.0F));
    }

    @Override
    protected void applyAnimateFactor(float factor) {
        float alpha = 3 * factor - 2; // 0.67 开始
        // The value stays at 0 until the factor passes two thirds. For example, factor 1 gives
        // alpha 1, factor 0.8 gives 0.4, and factor 0.5 gives -0.5, which is clamped to 0. The
        // negated comparison also turns NaN into 0.
        if (!(alpha >= 0)) {
            alpha = 0;
        }
        dashboardView.setBoardAlpha(alpha);
        if (cadenceView != null) {
            cadenceView.setAlpha(alpha);
        }

        if (heartRateView != null) {
            heartRateView.setAlpha(alpha);
        }

        // 调整字号
        float size = minTextSize + factor*(textSize - minTextSize);
        // Linear interpolation of the text size. With textSize 60 and minTextSize 30, factor 0.5
        // gives 30 + 0.5 × 30 = 45.
        dashboardView.setTextValueSize(size);
    }

    @Override
    public boolean bindItem(ISportItem item) {
        // The result is true if the main item or either child binding changed.
        boolean bindChanged = super.bindItem(item);
        // 显示值
        dashboardView.setCurrentValue(item.getValue());
        // 显示心率、踏频数据
        if (item instanceof SportAutoDashboardItem) {
            if (cadenceView != null) {
                // The non-short-circuit |= makes sure both children are bound even when an earlier
                // binding already reported a change.
                bindChanged |= cadenceView.bindItem(((SportAutoDashboardItem)item).getCadenceItem());
            }

            if (heartRateView != null) {
                bindChanged |= heartRateView.bindItem(((SportAutoDashboardItem)item).getHeartRateItem());
            }
        }
        // 显示蓝牙连接状态
        updateConnectionState(item.getBleState());

        return bindChanged;
    }

    @Override
    public void update(Observable observable, Object data) {
        // 更新数据
        dashboardView.setCurrentValue(sportItem.getValue());
        // 更新子View数据
        if (cadenceView != null) {
            cadenceView.update(observable, data);
        }

        if (heartRateView != null) {
            heartRateView.update(observable, data);
        }

        // 更新蓝牙状态
        if (data instanceof BleConnectionState) {
            updateConnectionState((BleConnectionState) data);
        }
    }

    @Override
    public void setEditState(boolean editState, boolean withAnimate) {

    }

    /**
     * A connected sensor makes its view VISIBLE. A disconnected one is hidden as INVISIBLE,
     * keeping its space, when the other sensor is connected, and as GONE otherwise. A view is
     * hidden only if it is currently VISIBLE. So if heart rate is already INVISIBLE and cadence
     * then disconnects, heart rate stays INVISIBLE rather than becoming GONE.
     */
    private void updateConnectionState(BleConnectionState bleState) {
        // A null state counts as neither sensor being connected.
        boolean hasCadence = bleState != null && bleState.hasCadenceConnected();
        boolean hasHr = bleState != null && bleState.hasHeartRateConnected();

        if (hasCadence) {
            if (cadenceView.getVisibility() != View.VISIBLE) {
                cadenceView.setVisibility(View.VISIBLE);
            }
        } else {
            if (cadenceView.getVisibility() == View.VISIBLE) {
                cadenceView.setVisibility(hasHr ? View.INVISIBLE : View.GONE);
            }
        }

        if (hasHr) {
            if (heartRateView.getVisibility() != View.VISIBLE) {
                heartRateView.setVisibility(View.VISIBLE);
            }
        } else {
            if (heartRateView.getVisibility() == View.VISIBLE) {
                heartRateView.setVisibility(hasCadence ? View.INVISIBLE : View.GONE);
            }
        }
    }

    /**
     * Returns early when the new size equals the stored size. If minTextSize is negative, it
     * becomes half of the new size by integer division, so 61 gives 30.
     */
    public void setTextSize(int textSize) {
        if (this.textSize == textSize) {
            return;
        }

        this.textSize = textSize;
        if (minTextSize < 0) {
            minTextSize = textSize/2;
        }

        dashboardView.setTextValueSize(textSize);
    }

    public float getMinTextSize() {
        return minTextSize;
    }

    public void setMinTextSize(float minTextSize) {
        this.minTextSize = minTextSize;
    }
}
