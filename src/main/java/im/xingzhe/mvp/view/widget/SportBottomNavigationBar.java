/*
 * Extends the tab bar with a center sport button that is not a tab, and with a shop tab that opens
 * a web page instead of becoming selected. Tabs are kept in tabRefs under the index they received
 * when added. getTab reads from that map, so selection and the index-based setters keep pointing
 * at the same tabs after setupSportBtn inserts the button among the children. stateFlags holds the
 * sport-active and SOS bits; setSportStatus and setSosEnabled update it and call init, which
 * redraws the button's label, icon and background together. The button is held through a weak
 * reference, and every refresh returns early when it is absent.
 */
package im.xingzhe.mvp.view.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;

import java.lang.ref.WeakReference;

/**
 * 运动 BottomNavigationBar, 含特殊的“运动”入口
 */
public class SportBottomNavigationBar extends BottomNavigationBar {

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;
    public static final int MODE_THIRD = 2;

    /**
     * Child position where the sport button is inserted; SHOP_TAB_POSITION is the tab index,
     * counted at add time, that gets the shop behavior.
     */
    private static final int SPORT_TAB_POSITION = 2;
    private static final int SHOP_TAB_POSITION = 3;

    /**
     * Cleared if the button is collected; callers treat a null referent as no button and skip
     * their work.
     */
    private WeakReference<View> sportButtonRef;
    private WeakReference<View> auxViewRef;

    private OnStartSportListener startSportListener;
    /**
     * The last values passed in, kept so init can redraw the button after a flag change.
     */
    private int sportType;
    private int sportStatus;

    /**
     * Keyed by the index passed to createTab; an index that was never registered makes getTab
     * return null.
     */
    private final SparseArray<WeakReference<TabView>> tabRefs = new SparseArray<>();

    // bit 0 - sport active, bit 1 - sos enabled
    private int stateFlags = 0x0;

    public SportBottomNavigationBar(Context context) {
        super(context);
    }

    public SportBottomNavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SportBottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SportBottomNavigationBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setStartSportListener(OnStartSportListener listener) {
        startSportListener = listener;
    }

    /**
     * Looks tabs up by their stored index rather than by child position, so an extra child that is
     * not a tab does not shift which view an index refers to.
     */
    @Override
    protected TabView getTab(int index) {
        WeakReference<TabView> tabViewRef = tabRefs.get(index);
        return tabViewRef != null ? tabViewRef.get() : null;
    }

    @Override
    public void addTab(@DrawableRes int iconId, @StringRes int tileId) {
        // This is the child count at this moment, so it includes the sport button if setupSportBtn
        // ran first.
        int index = getChildCount();
        TabView tabView = createTab(index, ContextCompat.getDrawable(getContext(), iconId), tileId);
        tabView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.sport_tab_tint_list));
        tabRefs.put(index, new WeakReference<TabView>(tabView));
        if (index == SHOP_TAB_POSITION) {
            // Preference values decide the shop badge: type 3 shows the stored name as a text
            // badge, type 2 shows a red dot until the shop has been clicked once, and any other
            // value, including the default 4, shows no badge.
            int showType = ((BaseSharedPreference) AppSettings.getInstance()).getInt("main_tab_shop_badge_type", 4);
            if (showType == 3) {
                String name = ((BaseSharedPreference) AppSettings.getInstance()).getString("main_tab_shop_badge_name", "");
                setBadgeText(index, name);
            } else if (showType == 2) {
                boolean has = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("main_tab_shop_badge_click", false);
                if (!has) {
                    showRedDot(SHOP_TAB_POSITION);
                }
            }
            // Replaces the listener set in createTab, so a shop-tab click never reaches selectTab
            // or the tab listener. It hides the dot, stores the click so the dot stays hidden on
            // later launches, opens the page and logs an analytics event.
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideRedDot(SHOP_TAB_POSITION);
                    ((BaseSharedPreference) AppSettings.getInstance()).putValue("main_tab_shop_badge_click", true);
                    IntentJumper.openWebPage(getContext(), "https://shop.example/v2/feature/store", "");
                    MobclickAgent.onEventValue(getContext(), "v20_tab_goods", null, 1);
                }
            });
            tabView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.bottom_navigation_bar_item_text_color_nor));
        } else {
            tabView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.sport_tab_tint_list));
        }
    }

    /**
     * A second call removes the existing button and re-adds it instead of inflating another. A new
     * button is inflated unattached so addView can place it. Example: with four children it goes
     * in at index 2, between the second and third; with one child, min gives 1 and it is appended.
     */
    public void setupSportBtn() {

        View sportBtn = null;
        if (sportButtonRef != null) {
            sportBtn = sportButtonRef.get();
        }

        if (sportBtn != null) {
            removeView(sportBtn);
        } else {
            sportBtn = LayoutInflater.from(getContext()).inflate(R.layout.item_tab_sport, this, false);
            sportBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (startSportListener != null) {
                        startSportListener.onStartSport();
                    }
                }
            });

            sportButtonRef = new WeakReference<>(sportBtn);
        }


        addView(sportBtn, Math.min(SPORT_TAB_POSITION, getChildCount()));

    }

    /**
     * Bit 1 set means SOS mode; init then redraws the label, icon and background.
     */
    public void setSosEnabled(boolean isSosEnabled) {
        if (isSosEnabled) {
            stateFlags |= 0x2;
        } else {
            stateFlags &= ~0x2;
        }
        init();
    }

    /**
     * Status 0 clears bit 0 and any other status sets it, so a status such as 16 also counts as
     * active and animates the button.
     */
    public void setSportStatus(int status) {
        if (status == 0) {
            stateFlags &= ~0x1;
        } else {
            stateFlags |= 0x1;
        }
        sportStatus = status;
        init();
    }

    /**
     * Private and separate from the superclass init that the constructors call. This one runs only
     * from setSosEnabled and setSportStatus, so a button added by setupSportBtn keeps its layout
     * defaults until one of them is called.
     */
    private void init() {

        View sportBtn = null;
        if (sportButtonRef != null) {
            sportBtn = sportButtonRef.get();
        }

        if (sportBtn == null) {
            return;
        }

        // Stops any running view animation before the background is swapped.
        sportBtn.clearAnimation();
        updateSportLabel(sportStatus);
        setSportType(sportType);

        // The masked value is 0 or 1, so comparing with 1 tests bit 0.
        boolean sportEnable = (stateFlags & 0x1) == 1;

        if (isSosMode()) {
            if (sportEnable) {
                // These backgrounds must be animation-list drawables, because getBackground is
                // cast to AnimationDrawable and started.
                sportBtn.setBackgroundResource(R.drawable.bg_bottom_navigation_bar_sport_sos_anim_btn);
                final AnimationDrawable a = (AnimationDrawable) sportBtn.getBackground();
                a.start();
            } else {
                sportBtn.setBackgroundResource(R.drawable.red_btn_bg);
            }
        } else {
            setSportType(sportType);
            if (sportEnable) {
                sportBtn.setBackgroundResource(R.drawable.bg_bottom_navigation_bar_sport_anim_btn);
                final AnimationDrawable a = (AnimationDrawable) sportBtn.getBackground();
                a.start();
            } else {
                sportBtn.setBackgroundResource(R.drawable.bg_bottom_navigation_bar_sport_btn);
            }
        }

    }

    /**
     * SOS overrides the status text; otherwise 17, 18 and 16 select the sporting, auto-pause and
     * GPS-searching labels, and any other status, including 0, shows the start label.
     */
    private void updateSportLabel(int status) {
        View sportBtn = null;
        if (sportButtonRef != null) {
            sportBtn = sportButtonRef.get();
        }

        if (sportBtn == null) {
            return;
        }

        int labelId;
        if (isSosMode()) {
            labelId = R.string.sport_label_sos;
        } else {
            switch (status) {
                case 17:
                    labelId = R.string.sport_label_sporting;
                    break;
                case 18:
                    labelId = R.string.sport_label_auto_pause;
                    break;
                case 16:
                    labelId = R.string.sport_label_gps_searching;
                    break;
                default:
                    labelId = R.string.sport_label_start;
                    break;
            }
        }
        TextView labelTV = (TextView) sportBtn.findViewById(R.id.iv_sport_state);
        labelTV.setText(labelId);
    }

    private boolean isSosMode() {
        return (stateFlags & 0x2) == 0x2;
    }

    /**
     * The type is stored even when the button is absent, so a later init shows it.
     */
    public void setSportType(int sportType) {
        this.sportType = sportType;
        View sportBtn = null;
        if (sportButtonRef != null) {
            sportBtn = sportButtonRef.get();
        }

        if (sportBtn == null) {
            return;
        }

        int[] resIds = new int[]{
                R.drawable.tabbar_sport_type_rider,
                R.drawable.tabbar_sport_type_run,
                R.drawable.tabbar_sport_type_walk,
                R.drawable.tabbar_sport_type_indoor,
                R.drawable.tabbar_sport_type_swim,
                R.drawable.tabbar_sport_type_skee,
                R.drawable.tabbar_sport_type_travel
        };


        int imgResId;
        // SOS mode overrides the type icon, but the type is still stored above so it returns once
        // SOS is disabled. Unknown type codes use the first icon.
        if (isSosMode()) {
            imgResId = R.drawable.tabbar_sport_state_sos;
        } else {
            // Example: type 2 selects resIds[1], the run icon, and type 0 selects resIds[6], the
            // travel icon.
            switch (sportType) {
                case 2:
                    imgResId = resIds[1];
                    break;
                case 1:
                    imgResId = resIds[2];
                    break;
                case 8:
                    imgResId = resIds[3];
                    break;
                case 5:
                    imgResId = resIds[4];
                    break;
                case 6:
                    imgResId = resIds[5];
                    break;
                case 0:
                    imgResId = resIds[6];
                    break;
                default:
                    imgResId = resIds[0];
                    break;
            }
        }

        ImageView iconIV = (ImageView) sportBtn.findViewById(R.id.iv_start_sport);
        iconIV.setImageResource(imgResId);
    }

    /**
     * Called from the sport button's click handler, and only when a listener has been set.
     */
    public interface OnStartSportListener {
        void onStartSport();
    }
}
