/*
 * Shows the current user's profile, level, heat progress toward the next level and a tabbed pager
 * of level rules, with pull-to-refresh that reloads the rules from the server. onCreate inflates
 * the layout and binds the views, then reads the current user and the cached level rule. Only if
 * both exist does it set up refresh and fill the screen; otherwise it finishes. A refresh runs the
 * network call and JSON parsing on an io thread, then hands the parsed rule to the shared pager
 * adapter on the main thread. The user, levelRule and adapter fields are set in initData and read
 * by every later step.
 */
package im.xingzhe.mvp.view.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.alibaba.fastjson.JSON;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.level.LevelRule;
import im.xingzhe.model.json.level.TiroCoupon;
import im.xingzhe.mvp.view.adapter.LevelRulePagerAdapter;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.view.BikeHeader;
import im.xingzhe.view.UserAvatarView;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class LevelPermissionActivity extends BaseViewActivity {

    private User user;
    /**
     * Rule loaded from LevelManager at start; a refresh passes new rules to the adapter, not to
     * this field, so the header numbers keep using this value.
     */
    private LevelRule levelRule;
    private LevelRulePagerAdapter adapter;

    @InjectView(R.id.userAvatar)
    UserAvatarView userAvatarView;
    @InjectView(R.id.nameView)
    TextView nameView;
    @InjectView(R.id.cityView)
    TextView cityView;
    @InjectView(R.id.levelView)
    TextView levelView;
    @InjectView(R.id.tvCurHot)
    TextView tvCurHot;
    @InjectView(R.id.tvTargetHot)
    TextView tvTargetHot;
    @InjectView(R.id.tvTargetLevel)
    TextView tvTargetLevel;
    @InjectView(R.id.pgLevel)
    ProgressBar pgLevel;
    @InjectView(R.id.rlTiroCoupon)
    RelativeLayout rlTiroCoupon;
    @InjectView(R.id.refreshView)
    PtrFrameLayout refreshView;
    @InjectView(R.id.tabLayout)
    TabLayout tabLayout;
    @InjectView(R.id.viewPager)
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_permission);
        // Must follow setContentView, since the injector looks the views up in the inflated
        // layout.
        ButterKnife.inject(this);
        // When initData returns false the activity is already finishing, so refresh is not set up
        // and no view is filled.
        if (initData()) {
            initRefresh();
            showUserInfo();
        }
    }

    private boolean initData() {
        user = App.getInstance().getCurrentUser();
        levelRule = LevelManager.getInstance().getLevelRule();
        // Both are required because showUserInfo reads them without checks and the adapter is
        // built from them.
        if (user == null || levelRule == null) {
            finish();
            return false;
        } else {
            adapter = new LevelRulePagerAdapter(getSupportFragmentManager());
            adapter.updateData(user.getLevel(), levelRule);
            return true;
        }
    }


    private void showUserInfo() {

        initToolbar(true);

        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

        userAvatarView.setAvatarMode(2);
        userAvatarView.setAvatarForUrl(user.getPhotoUrl());
        userAvatarView.setUserLevelText(user.getLevel());
        userAvatarView.invalidate();
        // A null or empty pro name hides the pro badge and clears its title; otherwise the badge
        // shows that name.
        if (user.getProName() == null || user.getProName().isEmpty()) {
            userAvatarView.setProVisible(false);
            userAvatarView.setProTitle(null);

        } else {
            userAvatarView.setProVisible(true);
            userAvatarView.setProTitle(user.getProName());
        }

        nameView.setText(user.getName());
        // An empty city leaves the location text unset. A city equal to the province, or a missing
        // province, shows the city alone. Otherwise the province and city are joined by one space.
        if (TextUtils.isEmpty(user.getCity())) {
            // do nothing
        } else if (user.getCity().equals(user.getProvince()) || TextUtils.isEmpty(user.getProvince())) {
            cityView.setText(user.getCity());
        } else {
            cityView.setText(user.getProvince() + " " + user.getCity());
        }

        int level = user.getLevel();
        int hots = user.getHots();
        int targetLevel = levelRule.getTargetLevel(user.getLevel());
        int targetHots = levelRule.getTargetHots(user.getLevel());
        int progress;
        // A zero target would divide by zero, so progress stays 0; otherwise it is an integer
        // percentage, e.g. 150 hots toward 600 gives 150 * 100 / 600 = 25.
        if (targetHots == 0) {
            progress = 0;
        } else {
            progress = hots * 100 / targetHots;
        }

        levelView.setText(getString(R.string.value_level_format, level));
        tvCurHot.setText(hots + getString(R.string.unit_hots));
        tvTargetHot.setText(targetHots + getString(R.string.unit_hots));
        tvTargetLevel.setText(getString(R.string.value_level_format, targetLevel));
        pgLevel.setProgress(progress);
        List<TiroCoupon> tiroCouponList = levelRule.getTiroCouponInfoList();
        // The coupon row is shown only when the rule lists at least one tiro coupon; a null or
        // empty list hides it.
        rlTiroCoupon.setVisibility(tiroCouponList != null && tiroCouponList.size() > 0 ? View.VISIBLE : View.GONE);

        // 当前级别高亮显示
        TabLayout.Tab tab = tabLayout.getTabAt(level - 1);
        // Tabs are zero-based, so level 3 selects the tab at index 2. getTabAt returns null for an
        // index outside the tab count, such as level 0, and then no tab is selected.
        if (tab != null) {
            tab.select();
        }
    }

    private void initRefresh() {

        BikeHeader header = new BikeHeader(this);
        refreshView.setHeaderView(header);
        refreshView.addPtrUIHandler(header);
        // Horizontal drags are left to the ViewPager instead of starting a pull-to-refresh.
        refreshView.disableWhenHorizontalMove(true);
        refreshView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                fetchLevelRule();
            }
        });
    }

    private void fetchLevelRule() {

        // onCompleted and onError both call showLoading, which ends the pull-to-refresh through
        // refreshComplete. onNext passes the new rule to the adapter, together with the user's
        // current level.
        Subscriber<LevelRule> subscriber  = new Subscriber<LevelRule>() {

            @Override
            public void onCompleted() {
                showLoading();
            }

            @Override
            public void onError(Throwable e) {
                showLoading();
            }

            @Override
            public void onNext(LevelRule rule) {
                applyRule(rule);
            }

            public void applyRule(LevelRule levelRule) {
                adapter.updateData(user.getLevel(), levelRule);
            }
        };

        Call call = ApiClient2.getLevelDesc();
        // The request and the parsing both run on io threads; only delivery to the subscriber
        // moves to the main thread, where the adapter is updated.
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<String, LevelRule>() {
                    @Override
                    public LevelRule call(String s) {
                        return parseRule(s);
                    }

                    // Takes the "data" object from the response, reads its "level_rule" string and
                    // maps that with fastjson. A JSONException is printed and yields null.
                    public LevelRule parseRule(String json) {
                        LevelRule level = null;
                        try {
                            JSONObject jsonObj = new JSONObject(json);
                            JSONObject dataJson = JsonUtils.getJSONObject("data", jsonObj);
                            String levelRuleStr = JsonUtils.getString("level_rule", dataJson);
                            level = JSON.parseObject(levelRuleStr, LevelRule.class);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return level;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    @Override
    public void hideLoading() {
        if (refreshView != null) {
            // Starts an automatic refresh 100 ms later, which calls onRefreshBegin and so
            // fetchLevelRule.
            refreshView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshView.autoRefresh();
                }
            }, 100);
        }
    }

    @Override
    public void showLoading() {
        // Posted to the UI thread, so the subscriber callbacks may call it from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (refreshView != null) {
                    refreshView.refreshComplete();
                }
            }
        });
    }

    @OnClick(R.id.rlTiroCoupon)
    void onTiroCouponClick() {
        // A user who is not logged in is sent to the login flow, and no page opens or event is
        // counted.
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }

        IntentJumper.openWebPage(this, "http://www.sportapp.example/xsport/coupon/#/", "");
        // Counts one analytics event each time the coupon page is opened.
        MobclickAgent.onEventValue(getApplicationContext(), "v20_level_gift", null, 1);
    }

    private void doNothing() {

    }
}
