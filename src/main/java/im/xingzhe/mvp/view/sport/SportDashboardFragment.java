/*
 * Runs the sport dashboard screen, which shows a swipeable pager of watch faces inside a draggable
 * panel along with the start, resume and stop controls for a workout. Both presenters take this
 * fragment as their view and share the one SportContextImpl from WatchFacesCache. The SportView
 * methods receive faces, points, workout and BLE state, and the listener methods (onDataChanged,
 * onEmpty, onLoadMore, onItemClick, onAttach, onDetach) follow a face edit session. Views are
 * bound in onViewCreated, and dashboardAdapter exists only after the first showFaces call. App
 * messages arrive through onEvent, and every panel state change is saved to AppSettings.
 */
package im.xingzhe.mvp.view.sport;

import android.Manifest;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.PermissionChecker;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orm.SugarRecord;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.CrashTipsActivity;
import im.xingzhe.activity.GpsDetailActivity;
import im.xingzhe.activity.payment.GoodsPaymentActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.lib.devices.api.DeviceHub;
import im.xingzhe.lib.widget.LockableViewPager;
import im.xingzhe.lib.widget.util.ColorUtils;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.lib.widget.indicator.PagerIndicator;
import im.xingzhe.model.database.GoodsInfo;
import im.xingzhe.model.database.GoodsSku;
import im.xingzhe.model.database.Workout;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.payment.PaymentResult;
import im.xingzhe.model.payment.PaymentResults;
import im.xingzhe.model.sport.BleConnectionState;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.SportContextImpl;
import im.xingzhe.model.sport.WatchFacesCache;
import im.xingzhe.mvp.presetner.DashboardPresenter;
import im.xingzhe.mvp.presetner.SportDashboardPresenterImpl;
import im.xingzhe.mvp.presetner.compare.SportListPresenter;
import im.xingzhe.mvp.presetner.compare.SportPresenter;
import im.xingzhe.mvp.view.activity.SmartDeviceActivity;
import im.xingzhe.mvp.view.sport.dashboards.ItemClickListener;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.shape.ShapeFactory;
import im.xingzhe.util.ui.ActivityLaunchUtil;
import im.xingzhe.util.ui.DashboardBehavior;
import im.xingzhe.util.ui.ViewTints;
import im.xingzhe.view.GpsSingleView;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.sport.DeviceClickListener;
import im.xingzhe.view.sport.DragStopView;
import im.xingzhe.view.theme.DashboardStyle;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class SportDashboardFragment extends BaseFragment implements View.OnClickListener, SportListPresenter.SportListItemListener, SportListPresenter.ViewAttachListener, SportView, DragStopView.StateChangedCallback {

    /**
     * Tag under which onAttach adds the edit page fragment to the activity's map control
     * container.
     */
    private static final String editFragmentTag = "fragment_tag_edit_view";

    private ViewGroup containerView, contentContainer;
    private ImageView dashboardIconView, sportTypeBtn, thumbBar;
    private View statueBar;
    private TextView redHotView, sportTypeLabel;
    private View editMaskView;
    private TextView editTipsView;
    private ViewGroup backgroundView;
    private ViewGroup stayingView;
    private LockableViewPager viewPager;
    private PagerIndicator pagerIndicator;
    private DashboardPagerAdapter dashboardAdapter;
    private DashboardBehavior<? extends View> dashboardBehavior;
    /**
     * Callbacks passed to addBehaviorCallback before dashboardBehavior exists; onViewCreated
     * attaches them and empties the list.
     */
    private List<DashboardBehavior.StateCallback> pendingBehaviorCallbacks;

    private SportPresenter sportPresenter;
    private SportListPresenter dashboardPresenter;
    private Workout currentWorkout;
    /**
     * Most recent point from showPoint, kept so page switches, onResume and the stop dialog can
     * show current data; onSportStopped resets it to null.
     */
    private DisplayPoint lastDisplayPoint;
    private SportTypePanel sportTypeChooser;
    private SportContextImpl sportContext;

    private GpsSingleView gpsView;
    private TextView editBtn;
    private RelativeLayout startViewContainer;
    private ImageView sportBgView;
    /**
     * These three fields are filled by updateEditButton and then copied onto editBtn by its
     * callers (applyDashboardStyle, onDataChanged).
     */
    @StringRes
    private int buttonTextRes;
    @ColorInt
    private int buttonTextColor;
    private Drawable buttonBackground;
    private RelativeLayout proBgLayout;
    private ImageView biciTypeView, cadenceTypeView, heartrateTypeView, xingzheX1TypeView, otherBleTypeView, qiView;
    private View startSportView;
    private TextView resumeBtn;
    private DragStopView stopSportView;

    public static SportDashboardFragment newInstance(int dashboardState, boolean autoCenter) {
        Bundle args = new Bundle();
        args.putInt("dashboard_state", dashboardState);
        args.putBoolean("auto_center", autoCenter);

        SportDashboardFragment fragment = new SportDashboardFragment();
        fragment.setArguments(args);
        return fragment;
    }



    /*******************************************************************
                                    Life Cycle
     *******************************************************************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both presenters get the same SportContextImpl, so the edit mode, sporting flag and BLE
        // state this class writes to it later land on the one object both were given.
        sportContext = (SportContextImpl) WatchFacesCache.getSportContext();
        sportPresenter = new DashboardPresenter(this, sportContext);
        dashboardPresenter = new SportDashboardPresenterImpl(this, sportContext);
        // Edit page attach/detach and the item events of an edit session are routed back to this
        // fragment.
        dashboardPresenter.setAttachListener(this);
        dashboardPresenter.setItemListener(this);
        sportPresenter.clearMap();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sport_dashboard, container, false);
    }

    @Override
    public void onViewCreated(@NonNull final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The keep-screen-on flag starts from the saved preference (default off) and later follows
        // msg_sport_setting_screen_on_changed in onEvent.
        view.setKeepScreenOn(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("key_dashboard_light_always", false));

        contentContainer = (ViewGroup) view.findViewById(R.id.dashboard_content);
        containerView = (ViewGroup) view.findViewById(R.id.dashboard_container);
        backgroundView = (ViewGroup) view.findViewById(R.id.dashboard_background);
        stayingView = (ViewGroup) view.findViewById(R.id.staying_view);
        thumbBar = (ImageView)view.findViewById(R.id.thumb_bar);
        statueBar = view.findViewById(R.id.dashboard_statue_bar);
        editTipsView = (TextView) view.findViewById(R.id.dashboard_edit_tips);

        gpsView = (GpsSingleView) view.findViewById(R.id.dashboard_gps_single);
        biciTypeView = (ImageView) view.findViewById(R.id.bici_type_view);
        cadenceTypeView = (ImageView) view.findViewById(R.id.cadence_type_view);
        heartrateTypeView = (ImageView) view.findViewById(R.id.heartrate_type_view);
        xingzheX1TypeView = (ImageView) view.findViewById(R.id.xingzhe_x1_type_view);
        otherBleTypeView = (ImageView) view.findViewById(R.id.other_ble_type_view);
        qiView = (ImageView) view.findViewById(R.id.xingzhe_qi_view);
        sportTypeLabel = (TextView) view.findViewById(R.id.dashboard_type);

        viewPager = (LockableViewPager) view.findViewById(R.id.dashboard_view_pager);
        pagerIndicator = (PagerIndicator) view.findViewById(R.id.indicator);
        // containerView was assigned above, so the behavior is looked up on the panel container;
        // callbacks queued earlier by addBehaviorCallback are attached at the end of this method.
        dashboardBehavior = DashboardBehavior.from(containerView);
        editBtn = (TextView) view.findViewById(R.id.dashboard_edit_btn);
        redHotView= (TextView) view.findViewById(R.id.tv_redhot_new);
        startViewContainer = (RelativeLayout) view.findViewById(R.id.rl_start_view);
        sportBgView = (ImageView)view.findViewById(R.id.iv_sport_bg);
        dashboardIconView = (ImageView) view.findViewById(R.id.iv_dashboard_icon);


        sportTypeChooser = new SportTypePanel(new PanelListener() {
            @Override
            public void onPanelMode(int sportType) {
                // The panel is hidden first, and then onSportTypeChanged updates the type button
                // icon, jumps to page 0 and reports the chosen type to the host activity.
                sportPresenter.removeItemAt(sportType);
                dismissSportTypeChooser();
                onSportTypeChanged(sportType);
            }

            @Override
            public void onPanelVisible(boolean show) {
                // While the chooser is open the panel is locked so it cannot be dragged.
                dashboardBehavior.setLocked(show);
            }
        });

        sportPresenter.showLoading();

        editBtn.setOnClickListener(this);
        gpsView.setOnClickListener(this);
        sportPresenter.showEmpty();
        // The red dot follows the sport_setting_new_red_hot preference, which defaults to true and
        // is set to false on the first tap of the edit button.
        updateRedHotVisibility();

        // The panel state saved by the behavior callback, handleBackPress or startSport is read
        // back here.
        final int state = AppSettings.getInstance().getDashboardState();

        if (state == 4) {

            // The status bar has no height until it is laid out, so hiding it for state 4 is
            // posted. The pager moves up by the bar height and the bar turns transparent, the same
            // end state animateStatueBar(0f) produces.
            statueBar.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setTranslationY(-statueBar.getHeight());
                    statueBar.setAlpha(0f);
                }
            });

        }
        dashboardBehavior.setState(state);


        // Every touch on stayingView is consumed, so touches never pass through it to views
        // beneath.
        stayingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                // The page being scrolled toward is found by rounding the fractional position up:
                // position 1 with offset 0.3 gives ceil(1.3) = 2, while offset 0 gives 1, the same
                // page.
                int nextPosition = (int) Math.ceil(position + positionOffset);

                DashboardStyle dashboard = dashboardAdapter.getPageDashboard(position);
                DashboardStyle nextDashboard = dashboardAdapter.getPageDashboard(nextPosition);

                // When either page has no style the colors are left as they are.
                if (dashboard != null && nextDashboard != null) {
                    int bg = dashboard.getColor("sport_dashboard_bg", -1);
                    int nextBg = nextDashboard.getColor("sport_dashboard_bg", -1);

                    // Different backgrounds are mixed by ColorUtils.blend using the scroll
                    // fraction, and the pass counts as final only when the offset is exactly 0.
                    if (bg != nextBg) {
                        applyPageColors(ColorUtils.blend(bg, nextBg, positionOffset), positionOffset == 0, dashboard);
                    } else {
                        // Equal backgrounds need no mixing, so colors are applied only once the
                        // scroll settles at offset 0.
                        if (positionOffset == 0) {
                            applyPageColors(bg, true, dashboard);
                        }
                    }
                }

            }

            // Recolors the background, the staying view, the thumb bar and the pro background.
            // Mid-scroll it only tints them; on the settled page it swaps in the style's own
            // drawables.
            private void applyPageColors(int pageBG, boolean finalPage, DashboardStyle curType){
                backgroundView.setBackgroundColor(pageBG);
                // In panel state 3 the staying view is transparent (0) while a scroll is in
                // progress and takes the page color once it settles; in other states it always
                // takes the page color.
                stayingView.setBackgroundColor(dashboardBehavior.getState() == 3 && !finalPage ? 0 : pageBG);
                if(!finalPage){
                    ViewTints.setTint(thumbBar, pageBG);
                    if(proBgLayout != null){
                        ViewTints.setTint(proBgLayout,pageBG);
                    }

                }else{
                    int thumbBarRes = R.drawable.sport_dashboard_thumb;
                    // Type 2 styles use the pro bar drawable and the pro background. Other types
                    // choose the dark or light thumb from isDark().
                    if(curType.getType() != 2){
                        if(!curType.isDark()){
                            thumbBarRes = R.drawable.sport_dashboard_thumb;
                        }else{
                            thumbBarRes = R.drawable.sport_dashboard_dark_thumb;
                        }
                    }else{
                        thumbBarRes = R.drawable.ic_sport_dashboard_pro_v1_bar;
                        if(proBgLayout != null){
                            ViewTints.setBackgroundCompat(proBgLayout, ResourcesCompat.getDrawable(getResources(), R.drawable.ic_sport_pro_v1_bg, null));
                        }else{
                            // If the pro start view has not been inflated yet (proBgLayout is
                            // null), the method returns here and thumbBar keeps its previous
                            // drawable.
                            return;
                        }
                    }
                    ViewTints.setBackgroundCompat(thumbBar, ResourcesCompat.getDrawable(getResources(), thumbBarRes, null));
                }
            }

            @Override
            public void onPageSelected(int position) {
                SportDisplay face = dashboardAdapter.getFace(position);

                // dashboardPresenter.isLoading() is this class's edit-session flag. While editing,
                // the tips view and the save button's enabled state follow the selected face, and
                // the presenter is told which face now sits at this position.
                if (dashboardPresenter.isLoading()) {
                    if(face != null){
                        editTipsView.setVisibility(face.isSpecial() ? View.VISIBLE : View.GONE);
                        editBtn.setEnabled(!face.isReady());
                    }

                    dashboardPresenter.setItemAt(position, face);

                } else {
                    // Outside edit mode the edit button shows only for a type 0 face while no
                    // workout is running.
                    int visibility = !sportPresenter.isRunning()
                            && face != null && face.getType() == 0
                            ? View.VISIBLE
                            : View.GONE;
                    editBtn.setVisibility(visibility);
                }

                // The style is applied first so the start view and buttons match the new page.
                // Then the adapter switches pages and receives lastDisplayPoint, so the page shows
                // current values without waiting for the next point.
                applyDashboardStyle(dashboardAdapter.getPageDashboard(position));

                dashboardAdapter.switchPage(position);
                dashboardAdapter.updatePoint(position, lastDisplayPoint);
                dashboardAdapter.resetPage(position);

                // 折叠状态下翻过最后一页时展开表盘
                if ((dashboardBehavior.getState() == 5
                        || dashboardBehavior.getState() == 4)
                        && position > dashboardAdapter.getLastIndex()) {
                    dashboardBehavior.setState(3);
                }

                // The sport type label is refreshed on every page change, including to a null
                // face, which hides it.
                showSportTypeLabel(face);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Sizes the panel from the root view height. Because lastHeight then holds that height,
        // which is never negative, the body runs only on the first global layout pass even though
        // the listener stays registered.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private int lastHeight = -1;

            @Override
            public void onGlobalLayout() {
                final int height = view.getHeight();

                if (lastHeight < 0) {
                    ViewGroup.LayoutParams lp = containerView.getLayoutParams();
                    // The container takes 77.2% of the root height; a 2000 px root gives 1544 px.
                    lp.height = Float.valueOf(0.772f * height).intValue();

                    // The params object is changed in every case, but setLayoutParams, which asks
                    // for a new layout, is skipped while ActivityLaunchUtil.isViewInLayout reports
                    // the container as in a layout pass.
                    if (!ActivityLaunchUtil.isViewInLayout(containerView)) {
                        containerView.setLayoutParams(lp);
                    }

                    lastHeight = height;

                    // Both heights add 16 dp on top of a fraction of the root height. At density 3
                    // that is 48 px, so a 2000 px root gives a hidden height of 1206 + 48 = 1254
                    // and a peek height of round(284) + 48 = 332.
                    int statusH = DensityUtil2.dp2px(getActivity(), 16f);
                    dashboardBehavior.setHiddenHeight(Float.valueOf(0.603f * height).intValue() + statusH);
                    int peekHeight = Math.round(0.142f * height) + statusH;
                    dashboardBehavior.setPeekHeight(peekHeight);

                    // 加载更新进来时，需要通知地图进行中心化显示
                    sendEvent(R.id.msg_map_request_map_area, 200L);
                }
            }
        });

        dashboardBehavior.addCallback(new DashboardBehavior.StateCallback() {
            // lastOffset records which side of EXPAND_THRESHOLD the panel was last on. Its
            // starting value of 2 counts as above the threshold, so the first change to state 4
            // animates the bar away.
            float lastOffset = 2f;
            static final float EXPAND_THRESHOLD = 0.4f;

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                // Paging is disabled in state 4 and allowed in every other state.
                viewPager.setScrollable(newState != 4);
                // In state 4 or 5, a pager past getLastIndex() is pulled back to the last index
                // with animation; the adapter null check covers states reached before showFaces
                // ran.
                if ((newState == 5 || newState == 4)
                        && dashboardAdapter != null
                        && viewPager.getCurrentItem() > dashboardAdapter.getLastIndex()) {
                    viewPager.setCurrentItem(dashboardAdapter.getLastIndex(), true);
                }

                // The bar animates only when the state crosses the threshold. State 4 hides it if
                // it was last shown, and state 5 shows it if it was last hidden.
                if (newState == 4) {
                    if (lastOffset >= EXPAND_THRESHOLD) {
                        animateStatueBar(0f);
                    }

                    lastOffset = 0f;
                } else if (newState == 5) {
                    if (lastOffset < EXPAND_THRESHOLD) {
                        animateStatueBar(1f);
                    }

                    lastOffset = 1f;
                }

                // Every state change is saved so onViewCreated can restore it on the next launch.
                AppSettings.getInstance().setDashboardState(newState);
            }

            // Animates the bar alpha and the pager offset together over 100 ms, starting from
            // their current values. The target offset is the bar height times (alpha - 1): alpha 1
            // gives 0, and alpha 0 with a 60 px bar gives -60.
            private void animateStatueBar(float expandedAlpha) {
                int translationY = Math.round(statueBar.getHeight() * (expandedAlpha - 1f));

                float startAlpha = statueBar.getAlpha();

                final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                        PropertyValuesHolder.ofFloat("statue_bar_alpha", startAlpha, expandedAlpha),
                        PropertyValuesHolder.ofFloat("pager_translation_y", viewPager.getTranslationY(), translationY));

                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float alpha = (float) animation.getAnimatedValue("statue_bar_alpha");
                        float translationY = (float) animation.getAnimatedValue("pager_translation_y");
                        statueBar.setAlpha(alpha);

                        // setTranslationY is skipped only when the animated value and the current
                        // translation are both zero.
                        if (translationY != 0 || viewPager.getTranslationY() != 0) {
                            viewPager.setTranslationY(translationY);
                        }
                    }
                });

                animator.setDuration(100L);
                animator.start();
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

                // Below the threshold the bar fades in three times faster than the slide, capped
                // at 1. An offset of 0.2 gives alpha 0.6 and, with a 60 px bar, round(60 * -0.4) =
                // -24 px; an offset of 0.35 gives 1.05, which is capped to 1.
                if (slideOffset >= 0f && slideOffset < 0.4f) {
                    float alpha = slideOffset * 3f;
                    if (alpha > 1f) {
                        alpha = 1f;
                    }

                    statueBar.setAlpha(alpha);
                    int translationY = Math.round(statueBar.getHeight() * (alpha - 1f));

                    if (translationY != 0 || viewPager.getTranslationY() != 0) {
                        viewPager.setTranslationY(translationY);
                    }
                } else if (slideOffset >= EXPAND_THRESHOLD && lastOffset < EXPAND_THRESHOLD) {
                    animateStatueBar(1f);

                    lastOffset = 1f;
                }

                // An analytics event is sent on every slide callback, so a single drag sends many.
                MobclickAgent.onEventValue(App.getInstance(), "v30_slip_dial", null, 1);
            }

        });

        // Callbacks queued before the view existed are attached now, after this fragment's own
        // callback.
        if (pendingBehaviorCallbacks != null) {
            for (DashboardBehavior.StateCallback callback : pendingBehaviorCallbacks) {
                dashboardBehavior.addCallback(callback);
            }
            pendingBehaviorCallbacks.clear();
        }
    }

    /**
     * Shown only for faces of types 3 and 4; an attached goods title replaces the default
     * text.
     */
    private void showSportTypeLabel(SportDisplay face) {
        if(face == null){
            sportTypeLabel.setVisibility(View.GONE);
            return;
        }

        // These defaults are overwritten by the two cases that reach the label, and every other
        // face type hides the label and returns.
        int textResId = R.string.training;
        int icResId = R.drawable.ic_sport_dashboard_type_running_small;

        switch (face.getType()) {
            case 3:
                textResId = R.string.sport_watchface_running_title;
                icResId = R.drawable.ic_sport_dashboard_type_running_small;
                break;

            case 4:
                textResId = R.string.sport_watchface_walking_title;
                icResId = R.drawable.ic_sport_dashboard_type_walking_small;
                break;

            default:
                sportTypeLabel.setVisibility(View.GONE);
                return;
        }

        String title = getString(textResId);

        final Goods goods = dashboardPresenter.getGoods(face);
        // The goods title is used only when goods exist and the localized title is not empty; with
        // null goods the localized title stays.
        if (goods != null && !TextUtils.isEmpty(title)) {
            title = goods.getTitle();
        }

        sportTypeLabel.setVisibility(View.VISIBLE);
        sportTypeLabel.setText(title);
        sportTypeLabel.setCompoundDrawablesWithIntrinsicBounds(icResId, 0, 0, 0);
    }


    // 按表盘风格刷新开始视图、GPS 图标和编辑按钮
    private void applyDashboardStyle(DashboardStyle style) {
        // A null style leaves every view as it was.
        if (style == null) {
            return;
        }

        // inflateStartView builds a new start view on each call, so the sport type, start, resume
        // and stop fields point at the new views from here on.
        inflateStartView(style);

        gpsView.applyStyle(style);

        // updateEditButton only fills the three button fields, and they are applied to editBtn
        // right after.
        updateEditButton(style, dashboardPresenter.isLoading());
        editBtn.setText(buttonTextRes);
        editBtn.setTextColor(buttonTextColor);
        editBtn.setBackground(buttonBackground);

        // The dashboard icon shows only for type 2 styles.
        dashboardIconView.setVisibility(style.getType() == 2 ? View.VISIBLE : View.GONE);
    }



    /**
     * Replaces the start view container's content with the pro layout for type 2 styles or the
     * default layout otherwise. It rebinds the four control fields and their listeners, and it
     * tints only the default layout.
     */
    private void inflateStartView(DashboardStyle dashboardStyle) {

        View view;
        int iconRes;
        // Both icon lookups are keyed by sportPresenter.getItemCount(), which this class treats as
        // the current sport type (see isTrainingMode and resumeSport).
        if(dashboardStyle.getType() == 2) {
            view = LayoutInflater.from(getActivity()).inflate(R.layout.sport_dashboard_start_view_pro_v1, null);
            proBgLayout = (RelativeLayout) view.findViewById(R.id.rl_sport_bg);
            iconRes = SportTypeResources.getSportTabIconRes(sportPresenter.getItemCount());
        } else{
            view = LayoutInflater.from(getActivity()).inflate(R.layout.sport_dashboard_start_view_default, null);
            iconRes = SportTypeResources.getSportIconRes(sportPresenter.getItemCount());
        }
        // Old children are removed first, so only one start view exists at a time.
        startViewContainer.removeAllViews();
        startViewContainer.addView(view);
        sportTypeBtn = (ImageView)view.findViewById(R.id.dashboard_sport_type_btn);
        startSportView = view.findViewById(R.id.dashboard_start_sport);
        resumeBtn = (TextView)view.findViewById(R.id.dashboard_sport_resume_btn);
        stopSportView = (DragStopView)view.findViewById(R.id.dashboard_stop_sport);
        sportTypeBtn.setImageResource(iconRes);
        sportTypeBtn.setOnClickListener(this);
        startSportView.setOnClickListener(this);
        resumeBtn.setOnClickListener(this);
        stopSportView.setStateChangedCallback(this);
        // showWorkout may have set currentWorkout before this view existed, so the new resume
        // button's state is taken from the field.
        resumeBtn.setEnabled(currentWorkout != null);
        // hideLoading and saveState run on every rebuild, including each page change and each edit
        // toggle.
        sportPresenter.hideLoading();
        sportPresenter.saveState();

        // Pro views keep the colors from their layout, so the tinting below applies only to
        // default views.
        if(dashboardStyle.getType() == 2) {
            return;
        }

        int color = dashboardStyle.getTextColor();
        // Both branches tint the type icon with the style text color; isDark() only chooses which
        // ring background the type and resume buttons get.
        if (dashboardStyle.isDark()) {
            ViewTints.setImageTint(sportTypeBtn, color);

            sportTypeBtn.setBackgroundResource(R.drawable.sport_ring_second_dark_bg);
            resumeBtn.setBackgroundResource(R.drawable.sport_ring_second_dark_bg);
        } else {
            ViewTints.setImageTint(sportTypeBtn, color);

            sportTypeBtn.setBackgroundResource(R.drawable.sport_ring_second_bg);
            resumeBtn.setBackgroundResource(R.drawable.sport_ring_second_bg);
        }
    }

    /**
     * In edit mode both layouts get white save text on the blue round background. Otherwise the
     * edit label uses the style text color on a capsule: outlined in white for dark styles,
     * outlined in grey for light ones, or filled dark grey for type 2.
     */
    private void updateEditButton(DashboardStyle dashboardStyle, boolean editing) {
        if(dashboardStyle.getType() != 2){
            if (editing) {
                buttonTextRes = R.string.sport_btn_save;
                buttonTextColor = Color.WHITE;
                buttonBackground = getResources().getDrawable(R.drawable.blue_round_999_btn_bg);
            } else {
                buttonTextRes = R.string.sport_btn_edit;
                buttonTextColor = dashboardStyle.getTextColor();
                buttonBackground = dashboardStyle.isDark()
                        ? ShapeFactory.create(getActivity())
                        .setCornerRadius(999f)
                        .setStrokeRes(2, R.color.white)
                        .build()
                        : ShapeFactory.create(getActivity())
                        .setCornerRadius(999f)
                        .setStrokeRes(2, R.color.color_d0d0d0)
                        .build();
            }
        }else{
            if(editing){
                buttonTextRes = R.string.sport_btn_save;
                buttonTextColor = Color.WHITE;
                buttonBackground = getResources().getDrawable(R.drawable.blue_round_999_btn_bg);
            }else{
                buttonTextRes = R.string.sport_btn_edit;
                buttonTextColor = dashboardStyle.getTextColor();
                buttonBackground = ShapeFactory.create(getActivity())
                        .setCornerRadius(999f)
                        .setColorRes(R.color.color_434b51)
                        .build();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter null check is needed because the adapter exists only after the first
        // showFaces call. When it exists, every page is redrawn with the point last stored by
        // showPoint.
        sportPresenter.resume();

        if (dashboardAdapter != null) {
            dashboardAdapter.updateAll(lastDisplayPoint);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        sportPresenter.pause();

        if (dashboardAdapter != null) {
            dashboardAdapter.start();
        }
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    public void onDestroy() {
        // The adapter is stopped and all behavior callbacks, including those drained from
        // pendingBehaviorCallbacks, are removed before both presenters are destroyed.
        if (dashboardAdapter != null) {
            dashboardAdapter.pause();
        }
        dashboardBehavior.clearCallbacks();
        sportPresenter.destroy();

        if (dashboardPresenter != null) {
            dashboardPresenter.destroy();
        }

        super.onDestroy();
    }

    /**
     * Returns true when Back was used here. During an edit session it always returns true: an
     * empty session keeps editing, and any other session is cancelled without committing.
     */
    public boolean handleBackPress() {
        if (dashboardPresenter != null && dashboardPresenter.isLoading()) {
            if (dashboardPresenter.isEmpty()) {
                return true;
            }

            toggleEditMode(false, false);
            return true;
        }

        // Outside editing, Back only closes the sport type chooser. If the chooser was not open,
        // the panel state is saved and false lets the host handle Back.
        boolean dismiss = dismissSportTypeChooser();

        if(!dismiss){
           AppSettings.getInstance().setDashboardState(dashboardBehavior.getState());
        }

        return dismiss;
    }

    /**
     * Before onViewCreated the callback is queued in a lazily created list, and afterwards it goes
     * straight to the behavior.
     */
    public void addBehaviorCallback(DashboardBehavior.StateCallback callback) {
        if (dashboardBehavior != null) {
            dashboardBehavior.addCallback(callback);
        } else {
            if (pendingBehaviorCallbacks == null) {
                pendingBehaviorCallbacks = new LinkedList<>();
            }

            pendingBehaviorCallbacks.add(callback);
        }
    }


    /*******************************************************************
                                    View Callbacks
     *******************************************************************/

    @Override
    public void onRangeChanged(int research, int delete, int total) {
        // The edit session's page range goes straight to the adapter, which must already exist.
        dashboardAdapter.setPageRange(research, delete, total);
    }

    @Override
    public void onItemClick(int position, SportDisplay item) {

        // The tips view shows only for special faces, and save is disabled while the chosen face
        // reports ready.
        editTipsView.setVisibility(item.isSpecial() ? View.VISIBLE : View.GONE);

        dashboardAdapter.replaceFace(position, item);
        editBtn.setEnabled(!item.isReady());

        // The page is restyled from the chosen face's model, so start view, GPS icon and button
        // colors follow the pick at once.
        applyDashboardStyle(item.getModel());

        // 运动类型友盟统计 不同表盘切换时的情况
        switch (item.getType()){
            case 2:{
                MobclickAgent.onEventValue(App.getInstance(), "v30_dial_edit_pro", null, 1);
                break;
            }
            case 1:{
                MobclickAgent.onEventValue(App.getInstance(), "v30_dial_edit_classic", null, 1);
                break;
            }
            case 4:{
                MobclickAgent.onEventValue(App.getInstance(), "v30_dial_edit_hiking", null, 1);
                break;
            }
            case 3:{
                MobclickAgent.onEventValue(App.getInstance(), "v30_dial_edit_run", null, 1);
                break;
            }
            default:break;
        }

        showSportTypeLabel(item);
    }

    @Override
    public void onDataChanged() {
        // Entering an edit session always moves the panel to state 3 first.
        if (dashboardBehavior.getState() != 3) {
            dashboardBehavior.setState(3);
        }

        // The current page's style is used with the edit flag, so the button turns into the save
        // variant and is forced visible.
        updateEditButton(dashboardAdapter.getPageDashboard(viewPager.getCurrentItem()), dashboardPresenter.isLoading());
        editBtn.setText(buttonTextRes);
        editBtn.setTextColor(buttonTextColor);
        editBtn.setBackground(buttonBackground);
        editBtn.setVisibility(View.VISIBLE);

        int position = viewPager.getCurrentItem();
        SportDisplay display = dashboardAdapter.getFace(position);
        if (display != null) {
            editBtn.setEnabled(!display.isReady());
        }

        // A half-transparent black mask (alpha 0x80) is added at index 0, below the other children
        // of the content container, and the panel is locked until onEmpty removes both.
        editMaskView = new View(contentContainer.getContext());
        editMaskView.setBackgroundColor(0x80000000);

        contentContainer.addView(editMaskView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        dashboardBehavior.setLocked(true);

        // The presenter is told which face is on the current page so the session starts from it.
        dashboardPresenter.setItemAt(position, display);

        sportContext.setEditMode(true);

        // The adapter snapshot lets onEmpty call restore and drop unsaved changes.
        dashboardAdapter.snapshot();
        // While editing, taps on a data item of a face are passed to the presenter with the
        // current page, the item position and the tapped view.
        dashboardAdapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(SportDisplay face,int itemPosition, ISportItem item, View view) {
                MobclickAgent.onEventValue(App.getInstance(), "v30_dial_pro_select_data", null, 1);
                dashboardPresenter.bindItem(viewPager.getCurrentItem(), itemPosition, item, view);
            }
        });
    }

    /**
     * Undoes onDataChanged: removes the mask, leaves edit mode on the context, drops item clicks,
     * restores the adapter snapshot and unlocks the panel.
     */
    @Override
    public void onEmpty() {
        contentContainer.removeView(editMaskView);
        editMaskView = null;

        if (editTipsView.getVisibility() == View.VISIBLE) {
            editTipsView.setVisibility(View.GONE);
        }

        sportContext.setEditMode(false);

        dashboardAdapter.setItemClickListener(null);

        dashboardAdapter.restore();
        dashboardBehavior.setLocked(false);

        SportDisplay face = dashboardAdapter.getFace(viewPager.getCurrentItem());
        // After editing, the edit button shows only for a type 0 face, and it is re-enabled in
        // every case.
        boolean isVisible = face != null && face.getType() == 0;

        editBtn.setEnabled(true);
        editBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);

        applyDashboardStyle(dashboardAdapter.getPageDashboard(viewPager.getCurrentItem()));
    }

    @Override
    public void onLoadMore() {
        // The adapter commits its edited faces before the presenter clears its items, and then
        // sportPresenter.checkPermission runs.
        dashboardAdapter.commit();
        dashboardPresenter.clearItems();

        sportPresenter.checkPermission();
    }

    @Override
    public boolean onEvent(int msgId, int arg1, int arg2, Object obj, Bundle bundle) {

        // Cases that return true end handling here, while the cases that break also reach
        // super.onEvent.
        switch (msgId) {
            case R.id.msg_sport_setting_screen_on_changed: {
                View root = getView();

                if (root != null) {
                    // Without a root view (not created or already destroyed) the screen-on change
                    // is ignored.
                    root.setKeepScreenOn((boolean) obj);
                }
                break;
            }

            case R.id.msg_sport_setting_day_night_changed: {
                boolean isNightMode = (boolean) obj;
                // The day/night flag from the message is passed on as the auto-lock setting.
                sportPresenter.setAutoLock(isNightMode);
                break;
            }
            case R.id.msg_located_succeed: {
                sportPresenter.unlock();
                break;
            }

            case R.id.msg_located_failed: {
                // With no activity the message is not consumed and falls through to the base
                // class.
                FragmentActivity activity = getActivity();

                if (activity != null) {
                    sportPresenter.bindActivity(activity);
                    return true;
                }

                break;
            }

            case R.id.msg_map_gps_start_searching: {
                showGpsSearching();
                break;
            }

            case R.id.msg_map_gps_accuracy: {
                hideGpsSearching();
                // The accuracy arrives as a Float in obj and is unboxed for setGpsAccuracy.
                Float accuracy = (Float) obj;
                setGpsAccuracy(accuracy);
                break;
            }

            case R.id.msg_map_set_dashboard_state: {
                // Only states 3, 4 and 5 are applied; any other value is ignored, and the message
                // is still consumed.
                if (arg1 == 4
                        || arg1 == 5
                        || arg1 == 3) {
                    dashboardBehavior.setState(arg1);
                }
                return true;
            }

            case R.id.msg_map_request_map_area: {
                // Reports the panel geometry for map centering: current state, container top, peek
                // height and visible height. onGlobalLayout requests this once after a 200 ms
                // delay, and the reply goes out after 100 ms.
                Bundle interestMapRegion = new Bundle();
                interestMapRegion.putInt("state", dashboardBehavior.getState());
                interestMapRegion.putInt("top", containerView.getTop());
                interestMapRegion.putInt("peek_height", dashboardBehavior.getPeekHeight());
                interestMapRegion.putInt("height", dashboardBehavior.getVisibleHeight());
                sendEvent(R.id.msg_map_center_map, interestMapRegion, 100L);
                break;
            }

            case R.id.msg_map_hide_dashboard: {
                // Half-expanded states must be allowed before state 6 can be set, and the show
                // case sets state 4 before turning that permission off again.
                if (dashboardBehavior.getState() != 6) {
                    dashboardBehavior.setHalfExpandedAllowed(true);
                    dashboardBehavior.setState(6);
                }
                return true;

            }

            case R.id.msg_map_show_dashboard: {
                if (dashboardBehavior.getState() == 6) {
                    dashboardBehavior.setState(4);
                    dashboardBehavior.setHalfExpandedAllowed(false);
                }
                return true;
            }

            case R.id.msg_sport_dashboard_unlock: {
                // arg1 is the index into the stored type 3 goods list that openGoodsPayment loads.
                openGoodsPayment(arg1);
                return true;
            }

            case R.id.msg_sport_dashboard_data_flush: {
                // A data flush shows the loading state through the presenter.
                sportPresenter.showLoading();
                break;
            }

            case R.id.msg_sport_dashboard_add_default: {
                int position;

                // 找到“添加”页；找不到时位置为页数
                for (position = 0; position < dashboardAdapter.getCount(); position++) {
                    SportDisplay display = dashboardAdapter.getFace(position);
                    if (display != null && display.getType() == 2) {
                        break;
                    }
                }

                // The analytics event differs depending on whether an edit session is already
                // open.
                MobclickAgent.onEventValue(App.getInstance(), dashboardPresenter.isLoading() ? "v30_dial_edit_add" : "v30_add_dial", null, 1);

                // Entering edit mode does nothing if a session is already open, and when logged
                // out it redirects to login. Either way, the face from sportPresenter.getItemAt(0)
                // then replaces the found page and is selected.
                toggleEditMode(true, true);

                SportDisplay display = sportPresenter.getItemAt(0);
                dashboardAdapter.replaceFace(position, display);
                if (position != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(position, true);
                }

                dashboardPresenter.setItemAt(position, display);

                return true;
            }

            case R.id.msg_payment_result: {
                PaymentResult paymentResult = (PaymentResult) obj;

                // Only a successful result with a first goods item is acted on, and anything else
                // simply reaches super.onEvent.
                if (paymentResult != null && paymentResult.isSuccessful()) {
                    Goods goods = PaymentResults.first(paymentResult);

                    if (goods != null) {
                        if (goods.getType() == 3) {
                            // For type 3 goods the cache is unlocked once, the current page is
                            // replaced with the presenter's first face using the extra true flag,
                            // and an edit session is opened if none is running.
                            WatchFacesCache.unlockOnce();

                            SportDisplay display = sportPresenter.getItemAt(0);
                            int position = viewPager.getCurrentItem();
                            dashboardAdapter.replaceFace(position, display, true);

                            boolean isVisible = display != null && display.getType() == 0;
                            editBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);

                            if (!dashboardPresenter.isLoading()) {
                                toggleEditMode(true, false);
                            }

                            dashboardPresenter.setItemAt(position, display);

                        } else if (goods.getType() == 2) {
                            // For type 2 goods the presenter is given the goods object key and
                            // saving is enabled.
                            dashboardPresenter.onItemSelected(goods.getObjectPk());
                            editBtn.setEnabled(true);
                        }
                    }
                }

                break;
            }
        }

        return super.onEvent(msgId, arg1, arg2, obj, bundle);
    }

    /**
     * Loads the goods at the given index together with its SKUs off the main thread, then opens
     * the payment screen with it. A logged-out user is sent to login and nothing is loaded.
     */
    private void openGoodsPayment(int position) {
        // onError and onCompleted both dismiss the loading dialog, and onNext starts
        // GoodsPaymentActivity with the loaded GoodsInfo.
        final Subscriber<GoodsInfo> apiSubscriber = new Subscriber<GoodsInfo>() {
            @Override
            public void onError(Throwable e) {
                e.printStackTrace();

                dismissDialog();
            }

            @Override
            public void onNext(GoodsInfo goods) {
                startActivity(new Intent(getActivity(),GoodsPaymentActivity.class).putExtra("goods",goods));
            }

            @Override
            public void onCompleted() {
                dismissDialog();
            }
        };

        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
        } else {
            final Subscription subscription = Observable
                    .just(position)
                    .subscribeOn(Schedulers.io())
                    .flatMap(new Func1<Integer, Observable<GoodsInfo>>() {
                        @Override
                        public Observable<GoodsInfo> call(Integer integer) {
                            // The position indexes the stored list of type 3 goods; a position
                            // past its end throws inside flatMap and so reaches onError, which
                            // dismisses the dialog.
                            List<GoodsInfo> list = SugarRecord.find(GoodsInfo.class, "type=?", String.valueOf(3));
                            return Observable.just(list.get(integer));
                        }
                    })
                    .map(new Func1<GoodsInfo, GoodsInfo>() {
                        @Override
                        public GoodsInfo call(GoodsInfo info) {
                            // SKUs are attached by goods_id before the item reaches the main
                            // thread.
                            List<GoodsSku> skuList = SugarRecord.find(GoodsSku.class, "goods_id=?", String.valueOf(info.getId()));
                            info.setSkuItems(skuList);
                            return info;
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(apiSubscriber);

            // Cancelling the loading dialog unsubscribes, so a payment screen is not opened after
            // the user backed out.
            showMessageRes(R.string.dialog_loading, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    if (subscription != null && !subscription.isUnsubscribed()) {
                        subscription.unsubscribe();
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dashboard_gps_single:
                // The && stops early, so checkGpsEnabled, which may open location settings, runs
                // only once permissions are granted; if either check fails, the GPS detail screen
                // is not opened.
                if(!(checkLocationPermission() && checkGpsEnabled())) {
                    break;
                }

                Intent intent = new Intent(getContext(), GpsDetailActivity.class);
                startActivity(intent);
                break;

            case R.id.dashboard_sport_type_btn:
                showSportTypeChooser();
                break;

            case R.id.dashboard_start_sport:
                startSport();
                MobclickAgent.onEventValue(getActivity(), "v30_start_stop", null, 1);
                break;

            case R.id.dashboard_edit_btn:
                ((BaseSharedPreference) AppSettings.getInstance()).putValue("sport_setting_new_red_hot", false);
                // The first tap clears the red-dot preference and hides the dot. Each tap toggles
                // editing, and leaving editing this way commits the changes.
                updateRedHotVisibility();
                toggleEditMode(!dashboardPresenter.isLoading(), true);
                MobclickAgent.onEventValue(getActivity(), "v30_sports_dialsetup", null, 1);
                break;

            case R.id.dashboard_sport_resume_btn:
                resumeSport();
                MobclickAgent.onEventValue(getActivity(), "v30_go_on", null, 1);
                break;
        }
    }

    @Override
    public void onStateChanged(int state) {
        // DragStopView state 3 stops the workout, and state 1 only sends an analytics event.
        if (state == 3) {
            stopSport();
        }else if(state == 1){
            MobclickAgent.onEventValue(getActivity(), "v30_stop_slip", null, 1);
        }
    }


    /*******************************************************************
                                    Sport Actions
     *******************************************************************/

    private void updateRedHotVisibility() {
        // The red dot defaults to visible until the preference has been set to false.
        boolean visibility = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("sport_setting_new_red_hot", true);
        redHotView.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    private void startSport() {
        // The first press only shows the background setting dialog and clears the flag, so no
        // workout starts; the next press goes through the checks below.
        if(((BaseSharedPreference) AppSettings.getInstance()).getBoolean("first_time_workout", true)) {
            showBackgroundSettingDialog();
            ((BaseSharedPreference) AppSettings.getInstance()).putValue("first_time_workout", false);
        }
        else if (isTrainingMode()) {
            // Training mode starts only with a connected device; otherwise it offers to connect
            // one.
            if (hasConnectedDevice()) {
                AppSettings.getInstance().setDashboardState(dashboardBehavior.getState());
                sportPresenter.startWorkout(0L);
            } else {
                showConnectBleDialog();
            }
        } else {
            // Other sports need location permission and enabled GPS. Each failing check shows its
            // own prompt and returns without starting.
            if (!checkLocationPermission()) {
                return;
            }

            if (!checkGpsEnabled()) {
                return;
            }

            // The panel state is saved before starting, as in the training branch.
            AppSettings.getInstance().setDashboardState(dashboardBehavior.getState());

            sportPresenter.startWorkout(0L);
        }
    }

    private void resumeSport() {
        // Without a previous workout resume does nothing; inflateStartView and showWorkout also
        // keep the button disabled in that case.
        if (currentWorkout == null) {
            return;
        }

        // Resume is allowed only when the selected sport type equals the workout's sport;
        // otherwise a dialog explains the mismatch.
        if (sportPresenter.getItemCount() == currentWorkout.getSport()) {
            continueWorkout(currentWorkout);
        } else {
            showSportTypeTips();
            return;
        }
    }

    private void showSportTypeChooser() {
        // contentContainer is passed only for layout params, and the chooser is added to it after
        // the panel has been given the view.
        ViewGroup container = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.layout_sport_type_chooser, contentContainer, false);
        sportTypeChooser.show(container);
        contentContainer.addView(container);
        MobclickAgent.onEventValue(App.getInstance(), "v30_sport_menu", null, 1);
    }

    private boolean dismissSportTypeChooser() {
        return sportTypeChooser.hide();
    }

    @Override
    public void showFaces(List<SportDisplay> faces) {
        boolean isNightMode = AppSettings.getInstance().isNightMode();

        // The first call builds the adapter and links pager and indicator, and later calls only
        // swap the faces.
        if (dashboardAdapter == null) {
            // Both device unit taps open SmartDeviceActivity when the fragment still has an
            // activity, and each sends its own analytics event.
            dashboardAdapter = new DashboardPagerAdapter(getActivity(), dashboardBehavior, faces, isNightMode, new DeviceClickListener() {
                @Override
                public void onCadenceUnitClick() {

                    FragmentActivity activity = getActivity();
                    if(activity != null){
                        Intent intent = new Intent(activity, SmartDeviceActivity.class);
                        startActivity(intent);
                    }
                    MobclickAgent.onEventValue(App.getInstance(), "v30_dial_add_rpm_device", null, 1);
                }

                @Override
                public void onHeartRateUnitClick() {

                    FragmentActivity activity = getActivity();
                    if(activity != null){
                        Intent intent = new Intent(activity, SmartDeviceActivity.class);
                        startActivity(intent);
                    }
                    MobclickAgent.onEventValue(App.getInstance(), "v30_dial_add_bpm_device", null, 1);
                }
            });

            viewPager.setAdapter(dashboardAdapter);
            pagerIndicator.setViewPager(viewPager);
        } else {
            dashboardAdapter.setFaces(faces, isNightMode);
        }

        // The current page is restyled and every page gets the last point before the current page
        // is reset.
        applyDashboardStyle(dashboardAdapter.getPageDashboard(viewPager.getCurrentItem()));

        dashboardAdapter.updateAll(lastDisplayPoint);
        dashboardAdapter.resetPage(viewPager.getCurrentItem());

        // During a workout the page count is fixed and pausePage(-1) is called, the same calls
        // showLoadingError makes for the running state.
        if (sportPresenter.isRunning()) {
            dashboardAdapter.setFixedCount(sportPresenter.isRunning());
            dashboardAdapter.pausePage(-1);
        }

        // 展示运动类型
        if(faces != null && !faces.isEmpty()){
            // The label follows the first face, whichever page is current.
            showSportTypeLabel(faces.get(0));
        }
    }

    @Override
    public void showFacesWithFlag(List<SportDisplay> faces, boolean nightMode) {
        // Relies on showFaces having already created the adapter.
        dashboardAdapter.setFaces(faces, nightMode);

        applyDashboardStyle(dashboardAdapter.getPageDashboard(viewPager.getCurrentItem()));
    }

    @Override
    public void showWorkout(Workout workout) {
        // resumeBtn is null until the first start view is inflated, so the workout is stored
        // anyway and inflateStartView applies it later.
        if (resumeBtn != null) {
            if (workout == null) {
                resumeBtn.setEnabled(false);
            } else {
                resumeBtn.setEnabled(true);
            }
        }

        currentWorkout = workout;
    }


    /*******************************************************************
                                    UI State Switch
     *******************************************************************/

    private void toggleEditMode(boolean enable, boolean commit) {
        // Enabling requires login and does nothing if a session is already open. Otherwise the
        // presenter attaches a new WatchfaceEditFragment, which reaches the activity through
        // onAttach.
        if (enable) {
            if (!App.getInstance().isLoggedIn()) {
                App.getInstance().redirectToLogin();
                return;
            }

            if (dashboardPresenter.isLoading()) {
                return;
            }

            MobclickAgent.onEventValue(App.getInstance(), "v30_dial_edit", null, 1);
            dashboardPresenter.attachView(new WatchfaceEditFragment());

        } else {
            // Disabling does nothing outside a session. With commit, the faces the presenter does
            // not already hold are passed to it for the current sport type; without commit, the
            // presenter's items are cleared.
            if (!dashboardPresenter.isLoading()) {
                return;
            }

            if(commit){
                // Only faces not already in the presenter are collected. With faces A, B, C where
                // B is known, newAdds is [A, C], and a null face list passes nothing.
                List<SportDisplay> items = dashboardAdapter.getFaces();
                List<SportDisplay> newAdds = new ArrayList<>();

                if (items != null) {
                    for (SportDisplay item : items) {
                        if (dashboardPresenter.containsItem(item)) {
                            continue;
                        }
                        newAdds.add(item);
                    }

                    dashboardPresenter.setItemsAt(sportPresenter.getItemCount(), newAdds);
                }

                MobclickAgent.onEventValue(App.getInstance(), "v30_dial_save", null, 1);
            }else{
                dashboardPresenter.clearItems();
            }

        }
    }

    /**
     * Switches the start view between the ready state (0), the stopped state (2, which first
     * announces the switch) and the running state (1); other values change nothing. The control
     * fields must already exist, because they are used without null checks.
     */
    @Override
    public void showLoadingError(int state) {
        // The preference is read once up front so the ready branch shows the red dot only if it
        // has not been cleared.
        boolean redHotVisibility = ((BaseSharedPreference) AppSettings.getInstance()).getBoolean("sport_setting_new_red_hot", true);

        switch (state) {
            case 2: {
                // workout_id carries sportPresenter.getElapsedTime(), and is_sporting is false for
                // the stopped state and true for the running one.
                Bundle args = new Bundle();
                args.putLong("workout_id", sportPresenter.getElapsedTime());
                args.putBoolean("is_sporting", false);
                sendEvent(R.id.msg_sport_switch_state, args);
            }
            // 运动结束后继续按就绪状态刷新界面
            case 0:
                sportTypeBtn.setVisibility(View.VISIBLE);
                startSportView.setVisibility(View.VISIBLE);
                resumeBtn.setVisibility(View.VISIBLE);
                stopSportView.setVisibility(View.INVISIBLE);
                // The stop slider is reset to state 0 in both branches, so a finished drag never
                // stays visible.
                stopSportView.setState(0,false);
                editBtn.setVisibility(View.VISIBLE);
                if (redHotVisibility) {
                    redHotView.setVisibility(View.VISIBLE);
                }
                sportContext.setSporting(false);
                // The adapter may not exist yet, so its page count is released only when it does.
                if (dashboardAdapter != null) {
                    dashboardAdapter.setFixedCount(false);
                    dashboardAdapter.pausePage(-1);
                }
                sportPresenter.hideLoading();
                resetGpsView();
                notifySportActivity();

                break;
            // The running state hides the start, type, resume and edit controls, shows the stop
            // slider, fixes the page count and marks the context as sporting.
            case 1:
                Bundle args = new Bundle();
                args.putLong("workout_id", sportPresenter.getElapsedTime());
                args.putBoolean("is_sporting", true);
                sendEvent(R.id.msg_sport_switch_state, args);

                sportTypeBtn.setVisibility(View.INVISIBLE);
                startSportView.setVisibility(View.INVISIBLE);
                resumeBtn.setVisibility(View.INVISIBLE);
                stopSportView.setVisibility(View.VISIBLE);
                stopSportView.setState(0,false);
                editBtn.setVisibility(View.INVISIBLE);
                redHotView.setVisibility(View.INVISIBLE);

                sportContext.setSporting(true);

                if (dashboardAdapter != null) {
                    dashboardAdapter.setFixedCount(true);
                    dashboardAdapter.pausePage(-1);
                }

                notifySportActivity();

                break;
        }
    }

    /**
     * Marks the host result so the caller sees sport_state_changed. This assumes the host is a
     * SportActivity; without an activity nothing is set.
     */
    private void notifySportActivity() {
        SportActivity activity = (SportActivity) getActivity();
        if(activity != null){
            Intent intent = activity.getResultIntent();
            intent.putExtra("sport_state_changed", true);
            activity.setResult(Activity.RESULT_OK, intent);
        }
    }

    @Override
    public void onSportStopped() {
        // Stopping reuses the stopped-state UI, clears the last point so the stop dialog and later
        // page updates start from nothing, and resumes the adapter.
        showLoadingError(2);
        lastDisplayPoint = null;

        if (dashboardAdapter != null) {
            dashboardAdapter.resume();
        }
    }

    @Override
    public void showPoint(DisplayPoint point) {
        // The point is stored before anything else and sent only to the current page and the edit
        // presenter; other pages get it on page change or onResume.
        lastDisplayPoint = point;

        if (dashboardAdapter != null) {
            dashboardAdapter.updatePoint(viewPager.getCurrentItem(), point);
        }

        if (dashboardPresenter != null) {
            dashboardPresenter.showPoint(point);
        }

        // Work status 16 shows the GPS searching indicator, and 17 and 18 hide it and show the
        // point's accuracy; any other status leaves the GPS view as it is.
        int workStatus = point.getWorkStatus();

        switch (workStatus) {
            case 16:
                showGpsSearching();
                break;

            case 17:
                hideGpsSearching();
                setGpsAccuracy(point.getAccuracy());
                break;

            case 18:
                hideGpsSearching();
                setGpsAccuracy(point.getAccuracy());
                break;
            default:break;
        }
    }

    @Override
    public void showBleState(BleConnectionState state) {
        biciTypeView.setVisibility(state.isBiCiConnected() ? View.VISIBLE : View.GONE);
        // The cadence icon is hidden whenever the BiCi icon is shown, even if a cadence sensor is
        // connected.
        cadenceTypeView.setVisibility(state.isCadenceConnected() && !state.isBiCiConnected() ? View.VISIBLE : View.GONE);
        heartrateTypeView.setVisibility(state.isHeartRateConnected() ? View.VISIBLE : View.GONE);
        xingzheX1TypeView.setVisibility(state.isXingClockConnected() ? View.VISIBLE : View.GONE);
        otherBleTypeView.setVisibility(state.isOtherBleConnected() ? View.VISIBLE : View.GONE);
        qiView.setVisibility(state.isQiConnected() ? View.VISIBLE : View.GONE);
        // The state goes to the shared context before the current page is reset, so the page is
        // rebuilt with the new connection state.
        sportContext.setBleConnectionState(state);

        if (dashboardAdapter != null) {
            dashboardAdapter.resetPage(viewPager.getCurrentItem());
        }
    }

    private void onSportTypeChanged(int sportType) {
        int drawableRes = SportTypeResources.getSportTabIconRes(sportType);
        sportTypeBtn.setImageResource(drawableRes);

        // Loading is shown and the pager jumps to page 0 without animation before the new type is
        // reported.
        sportPresenter.showLoading();

        viewPager.setCurrentItem(0, false);

        // The chosen type is put in the host result under sport_type; the tips or toast are shown
        // only when an activity is present.
        SportActivity activity = (SportActivity) getActivity();
        if(activity != null){
            Intent intent = activity.getResultIntent();
            intent.putExtra("sport_type", sportType);
            activity.setResult(Activity.RESULT_OK, intent);

            onSportTypeSelected(sportType);
        }

    }

    public void showBackgroundSettingDialog() {
        if (getContext() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // Passing a LinearLayout as root means inflate attaches the layout to it and returns that
        // LinearLayout, which is then used as the dialog view; findViewById still finds the button
        // inside it.
        View view = inflater.inflate(R.layout.dialog_background_setting_layout, new LinearLayout(getActivity()));

        final AlertDialog dialog = new StyledAlertDialogBuilder(getActivity(), R.style.AppTheme_NoBackground_AlertDialog)
                .setView(view)
                .show();

        // The help button opens the help page and then closes the dialog.
        view.findViewById(R.id.dialog_gb_setting_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHelpPage();
                dialog.dismiss();
            }
        });

    }

    private void showSportTypeTips() {
        new StyledAlertDialogBuilder(getContext())
                .setTitle(R.string.sport_dialog_sport_type_tips_title)
                .setMessage(R.string.sport_dialog_sport_type_tips_content)
                .setPositiveButton(R.string.dialog_btn_ok, null)
                .show();
    }

    private void continueWorkout(final Workout workout) {
        // 1000km
        boolean longDistance = (workout.getDistance() / 1000d) > 1000;
        // 7days
        boolean longTime = (((System.currentTimeMillis() - workout.getEndTime()) / 1000d) / 60d / 60d / 24d) > 7d;

        // The distance is divided by 1000 and compared with 1000, so 1,200,000 gives 1200 and
        // counts as long; the time since getEndTime() is turned into days and compared with 7. If
        // both hold, the distance message wins.
        if (longDistance || longTime) {
            String message;
            if (longDistance) {
                message = getString(R.string.sport_dialog_continue_content_2);
            } else {
                message = getString(R.string.sport_dialog_continue_content_3);
            }

            new StyledAlertDialogBuilder(getContext())
                    .setTitle(R.string.sport_dialog_continue_title_again)
                    .setMessage(message)
                    .setNegativeButton(R.string.sport_dialog_continue_btn_goon_last, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sportPresenter.startWorkout(workout.getId());
                        }
                    })
                    .setPositiveButton(R.string.sport_dialog_continue_btn_start, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sportPresenter.startWorkout(0L);
                        }
                    })
                    .show();

            return;
        }

        // A short, recent workout is continued directly, with no dialog.
        sportPresenter.startWorkout(workout.getId());
    }

    /**
     * Builds an HTML stop message. content1 gets the distance divided by 1000 as {0} and the
     * formatted duration as {1}, with zeros when no point exists. content2 is added for a null
     * point or a negative distance, and content3 is always added.
     */
    private void showStopDialog() {
        String title = getString(R.string.sport_dialog_stop_title);
        String content1 = getString(R.string.sport_dialog_stop_content_1);
        StringBuilder builder = new StringBuilder();

        if (lastDisplayPoint == null) {
            builder.append(MessageFormat.format(content1, 0, TimeFormatter.formatDuration(0L, 2)));
        } else {
            // The duration is multiplied by 1000 before formatting, so 95 becomes 95000 for
            // TimeFormatter.formatDuration.
            builder.append(MessageFormat.format(content1, lastDisplayPoint.getDistanceOr(0d) / 1000d, TimeFormatter.formatDuration(lastDisplayPoint.getDurationOr(0L) * 1000L, 2)));
        }

        if (lastDisplayPoint == null || lastDisplayPoint.getDistanceOr(0d) < 0) {
            builder.append(getString(R.string.sport_dialog_stop_content_2));
        }

        builder.append(getString(R.string.sport_dialog_stop_content_3));

        // The built string is parsed with Html.fromHtml, so markup in the string resources is
        // rendered.
        new StyledAlertDialogBuilder(getContext())
                .setTitle(title)
                .setMessage(Html.fromHtml(builder.toString()))
                .setPositiveButton(R.string.sport_dialog_stop_btn_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        stopSport();
                    }
                })
                .setNegativeButton(R.string.sport_dialog_stop_btn_goon, null)
                .show();
    }

    private void stopSport() {
        // Stopping locks the presenter, and it runs after the stop slider reaches state 3.
        sportPresenter.lock();
    }

    public void onSportTypeSelected(int sportType) {
        // && binds tighter than ||: the tips dialog shows for type 8 while training tips are
        // enabled, or for type 0 while other-sport tips are enabled. Every other case shows the
        // toast.
        if (sportType == 8 && AppSettings.getInstance().isNeedShowTrainingTips()
                || sportType == 0 && AppSettings.getInstance().isNeedShowOtherSportTips()) {
            showSportTypeTipsDialog(sportType);
        } else {
            showSportTypeToast(sportType);
        }
    }

    private void showSportTypeTipsDialog(final int sportType) {
        // For types other than 8 and 0 the message stays empty, but only those two types reach
        // this method from onSportTypeSelected.
        String message = "";
        if (sportType == 8) {
            message = getString(R.string.sport_dialog_training_tips);
        } else if (sportType == 0) {
            message = getString(R.string.sport_dialog_other_sport_tips);
        }

        new StyledAlertDialogBuilder(getContext())
                .setTitle(R.string.dialog_prompt)
                .setMessage(Html.fromHtml(message))
                .setPositiveButton(R.string.dialog_btn_ok, null)
                .setNegativeButton(R.string.dialog_do_not_prompt, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                        // "Do not prompt" turns off the setting for the type the dialog was shown
                        // for.
                        if (sportType == 8) {
                            AppSettings.getInstance().setNeedShowTrainingTips(false);
                        } else if (sportType == 0) {
                            AppSettings.getInstance().setNeedShowOtherSportTips(false);
                        }
                    }
                })
                .show();

    }

    public void showSportTypeToast(int sportType) {
        String sportName = null;

        switch (sportType) {
            // Any type without its own case, for example 3, 4 or 7, is named as cycling.
            default:
                sportName = getString(R.string.cycling);
                break;

            case 6:
                sportName = getString(R.string.skiing);
                break;

            case 1:
                sportName = getString(R.string.walking);
                break;

            case 5:
                sportName = getString(R.string.swimming);
                break;

            case 2:
                sportName = getString(R.string.running);
                break;

            case 0:
                sportName = getString(R.string.other_sport);
                break;

            case 8:
                sportName = getString(R.string.training);
                break;
        }

        // The sport name fills the format argument of sport_toast_sport_types.
        String message = getString(R.string.sport_toast_sport_types, sportName);
        showMessage(message);
    }


    /*******************************************************************
                                    Utils
     *******************************************************************/

    public void showConnectBleDialog(){
        new StyledAlertDialogBuilder(getContext())
                .setTitle(R.string.sport_dialog_connect_ble_title)
                .setMessage(R.string.sport_dialog_connect_ble_content)
                .setPositiveButton(R.string.sport_dialog_connect_ble_btn_connect, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(getContext(), SmartDeviceActivity.class);
                        startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_ok, null)
                .show();
    }

    private void openHelpPage() {
        Intent intent = new Intent(getContext(), CrashTipsActivity.class);
        // The crash document URL is passed as the intent data to CrashTipsActivity.
        intent.setData(Uri.parse(AppUtils.getCrashDocumentUrl()));
        startActivity(intent);
    }

    private boolean hasConnectedDevice() {
        // True when the device hub reports a connection for any of the device types 1, 2, 3, 16 or
        // 6; a missing hub counts as none connected.
        DeviceHub deviceHub = App.getInstance().getDeviceHub();

        if (deviceHub != null) {
            return deviceHub.hasConnectedDevice(1)
                    || deviceHub.hasConnectedDevice(2)
                    || deviceHub.hasConnectedDevice(3)
                    || deviceHub.hasConnectedDevice(16)
                    || deviceHub.hasConnectedDevice(6);
        }

        return false;
    }

    private boolean checkGpsEnabled() {
        LocationManager locationManager = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);

        // Returns true only when the GPS provider is enabled. Without a location manager it
        // returns false silently; a disabled provider shows a toast and opens location settings; a
        // SecurityException shows the permission toast.
        if(locationManager != null){
            try{
                if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                    showToastRes(R.string.sport_toast_open_gps_first);
                    openLocationSettings();
                    return false;
                } else {
                    return true;
                }
            }catch(SecurityException e){
                showToastRes(R.string.sport_toast_gps_permission_fail);
                return false;
            }
        } else {
            return false;
        }
    }

    private void openLocationSettings() {
        try {

            // Failures to start the settings screen, such as no activity handling the intent, are
            // printed and swallowed.
            Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);

            startActivity(settingsIntent);

        } catch (Exception e) {

            e.printStackTrace();
        }
    }

    private boolean checkLocationPermission() {
        FragmentActivity activity = getActivity();

        // Without an activity no check is made and true is returned. Otherwise both fine and
        // coarse location must be granted, and a missing one shows a dialog and returns false.
        if (activity != null) {
            if (PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || PermissionChecker.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                new StyledAlertDialogBuilder(activity)
                        .setTitle(R.string.dialog_prompt)
                        .setMessage(R.string.sport_gps_permission_not_granted)
                        .setPositiveButton(R.string.dialog_btn_goto_setting, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The settings button opens this app's details page, with
                                // FLAG_ACTIVITY_NEW_TASK added to the intent.
                                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", App.getInstance().getPackageName(), null));
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        })
                        .setNegativeButton(R.string.dialog_btn_cancel, null)
                        .show();

                return false;
            }
        }

        return true;
    }

    private boolean isTrainingMode() {
        // Training mode means the selected sport type is 8.
        return sportPresenter.getItemCount() == 8;
    }


    private void showGpsSearching() {
        gpsView.setGpsSearch(true);
    }

    private void hideGpsSearching() {
        gpsView.setGpsSearch(false);
    }

    private void setGpsAccuracy(float accuracy) {
        gpsView.setGpsState(accuracy);
    }

    private void resetGpsView() {
        gpsView.reset();
    }

    @Override
    public void onAttach(SportPageView page) {
        // The edit page is added to the activity's map control container under editFragmentTag.
        // commitAllowingStateLoss lets it run after state is saved, and the page must be a
        // Fragment for the cast to succeed.
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .add(R.id.map_control_container, (Fragment) page, editFragmentTag)
                .commitAllowingStateLoss();
    }

    @Override
    public void onDetach(SportPageView page) {
        // Removes the edit page fragment added by onAttach; with no activity nothing happens.
        BaseActivity activity = (BaseActivity) getActivity();

        if (activity == null) {
            return;
        }

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        fragmentManager.beginTransaction()
                .remove((Fragment) page)
                .commitAllowingStateLoss();
    }
}
