/*
 * Shows a placeholder dashboard made of an icon, a text and a button, filled in by updateViews
 * from the model's index. Index 1 shows the credit the slot costs and an unlock button, which
 * works once the current user's score covers that credit. Index 2 shows an empty state. Any other
 * index only wires the button to ask for a default dashboard. updateViews runs from setTheme,
 * enableScroll and setIndex. It looks up credits by the index field, so values shown before
 * setIndex use index 0. The data methods do nothing and isAvailable is always false.
 */
package im.xingzhe.mvp.view.sport.dashboards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.model.database.User;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.util.ui.DashboardBehavior;
import im.xingzhe.view.sport.DeviceClickListener;
import im.xingzhe.view.theme.DashboardStyle;

public class LockedDashboard extends FrameLayout implements Dashboard {
    
    /** 模型 */
    private SportDisplay model;
    private DashboardBehavior behavior;

    /** 容器视图 */
    private ViewGroup container;

    /** 图标 */
    private ImageView iconView;

    /** 文字 */
    private TextView textView;

    /** 按钮 */
    private TextView buttonView;

    /** 对应位置 */
    private int index;

    /** 积分是否足够解锁 */
    private boolean unlocked;

    public LockedDashboard(Context context, SportDisplay model) {
        super(context);
        this.model = model;
        
        // With this view as the root, View.inflate attaches the layout to it and returns this same
        // view, so container is this FrameLayout.
        container = (ViewGroup) View.inflate(context, R.layout.layout_dashboard_lock, this);
        iconView = (ImageView) container.findViewById(R.id.dashboard_locked_icon);
        textView = (TextView) container.findViewById(R.id.dashboard_locked_text);
        buttonView = (TextView) container.findViewById(R.id.dashboard_locked_btn);
    }

    @Override
    public void setTheme(DashboardStyle theme) {
        updateViews();
    }

    @Override
    public void attachBehavior(DashboardBehavior<? extends View> behavior) {
        this.behavior = behavior;
    }

    @Override
    public void enableScroll() {
        updateViews();
    }

    @Override
    public void disableScroll() {
        
    }

    @Override
    public void release() {
        behavior = null;
    }

    @Override
    public void updatePoint(DisplayPoint point) {
        
    }

    @Override
    public void clearPoint() {

    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public int getDashboardType() {
        return model == null || model.getModel() == null ? 
                1 : model.getModel().getType();
    }

    @Override
    public void startAnimation() {

    }

    @Override
    public void saveState() {

    }

    @Override
    public void setDeviceClickListener(DeviceClickListener l) {

    }

    @Override
    public void finishUpdate() {

    }

    @Override
    public void refreshItem() {

    }

    @Override
    public void reset() {

    }

    @Override
    public void setIndex(int index) {
        this.index = index;
        updateViews(); // update click event
    }

    @Override
    public void setModel(SportDisplay model) {
        
    }

    @Override
    public void replaceItem(int position, int type) {
        
    }

    @Override
    public void setItemClickListener(ItemClickListener l) {
        
    }

    private void updateViews() {
        // setup click events
        User user = App.getInstance().getCurrentUser();
        // Index 1 picks the button's listener from whether the user can afford the slot.
        if(model.getIndex() == 1) {
            int credit = WatchFacesCache.getCredits(index);
            // Unlocked needs a current user whose score reaches the credit: with credit 500, a
            // score of 600 unlocks and 400 does not.
            unlocked = user != null && user.getScore() >= credit;

            if(unlocked) {
                buttonView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the unlock message with this dashboard's slot index as its first
                        // argument.
                        App.getInstance().getCommonManager().sendMessage(
                                R.id.msg_sport_dashboard_unlock, index, 0);
                    }
                });
            } else if (!App.getInstance().isLoggedIn()) {
                buttonView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        App.getInstance().redirectToLogin();
                    }
                });
            }
        } else {
            // Any index other than 1 sends the add-default message for this slot, even though only
            // index 2 changes the texts below.
            buttonView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    App.getInstance().getCommonManager().sendMessage(
                            R.id.msg_sport_dashboard_add_default, index, 0);
                }
            });
        }

        // setup view
        if(model.getIndex() == 1) {
            int credit = WatchFacesCache.getCredits(index);
            boolean isLogin = App.getInstance().isLoggedIn();
            textView.setText(getContext().getString(
                    R.string.sport_dashboard_locked_enable, credit));
            if(unlocked) {
                buttonView.setText(R.string.sport_dashboard_unlock_btn);
                buttonView.setEnabled(true);
            } else {
                buttonView.setText(isLogin ? R.string.sport_dashboard_disable_unlock_btn
                        : R.string.sport_dashboard_disable_unlock_btn_unsign);
                // When not unlocked, the button is enabled only for a logged-out user, whose tap
                // leads to login.
                buttonView.setEnabled(!isLogin);
            }
        } else if(model.getIndex() == 2) {
            // Index 2 shows the empty-state icon and text with an enabled unlock button.
            iconView.setImageResource(R.drawable.ic_dashboard_unloked_empty);
            textView.setText(R.string.sport_dashboard_unlocked_empty);
            buttonView.setText(R.string.sport_dashboard_unlock_btn);
            buttonView.setEnabled(true);
        }
    }
}
