/*
 * Shows the settings page for the single watch type given by the intent extra "extra_watch_type"
 * and hides the containers of the other types. Each of the four switches mirrors a boolean in
 * RemoteSharedPrefs. Toggling one writes the key back and logs an analytics event, and the tencent
 * switch also calls into TWatchManager. For type 1 only, a buy button and a list of posts are
 * shown, and buy() opens an in-app web page. onCreate must inflate and inject the views before
 * setupWatchViews, which reads them.
 */
package im.xingzhe.activity.bluetooth;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.settings.TWatchManager;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.text.TextSpanUtils;
import im.xingzhe.util.ui.DevicePosts;

public class WatchsActivity extends BaseViewActivity {
    @InjectView(R.id.pebbleEnable)
    Switch pebbleEnableView;

    @InjectView(R.id.androidEnable)
    Switch androidEnableView;

    @InjectView(R.id.tencentEnable)
    Switch tencentEnable;

    @InjectView(R.id.maibuEnable)
    Switch maibuEnable;

    @InjectView(R.id.ct_bottom_posts)
    ViewGroup devicePosts;

    @InjectView(R.id.btn_buy_now)
    Button buyNow;

    /**
     * Read once from the intent in setupWatchViews. buy() also consults it, so it must be set
     * before any click.
     */
    private int watchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watchs);
        // The fields must be bound here, before setupWatchViews dereferences them.
        ButterKnife.inject(this);
        initToolbar(true);
        setupWatchViews();
    }


    private void setupWatchViews() {
        View maibuView = findViewById(R.id.ct_watch_maibu);
        View pebbleView = findViewById(R.id.ct_watch_pebble);
        View tencentView = findViewById(R.id.ct_watch_tencent);
        View androidView = findViewById(R.id.ct_watch_android);

        // -1 marks a missing extra. In that case the activity closes without touching the other
        // views.
        watchType = getIntent().getIntExtra("extra_watch_type", -1);

        if(watchType == -1) {
            finish();
            return;
        }

        // Types 1 to 4 each reveal one container. Any other value hides all four, but setup still
        // continues.
        maibuView.setVisibility(watchType == 1 ? View.VISIBLE : View.GONE);
        pebbleView.setVisibility(watchType == 2 ? View.VISIBLE : View.GONE);
        tencentView.setVisibility(watchType == 3 ? View.VISIBLE : View.GONE);
        androidView.setVisibility(watchType == 4 ? View.VISIBLE : View.GONE);

        // All four switches are disabled, so they show the stored state but do not accept taps
        // while disabled.
        pebbleEnableView.setEnabled(false);
        androidEnableView.setEnabled(false);
        tencentEnable.setEnabled(false);
        maibuEnable.setEnabled(false);

        // The stored value is applied before the listener is attached, so restoring it neither
        // rewrites the preference nor logs an event. A missing key defaults to off.
        pebbleEnableView.setChecked(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_pebble_watch", false));
        pebbleEnableView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RemoteSharedPrefs.getInstance().putValue("key_pebble_watch", isChecked);
                MobclickAgent.onEventValue(WatchsActivity.this, "v30_android_watch_pebble", null, 1);
            }
        });

        androidEnableView.setChecked(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_android_wear", false));
        androidEnableView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RemoteSharedPrefs.getInstance().putValue("key_android_wear", isChecked);
                MobclickAgent.onEventValue(WatchsActivity.this, "v30_android_watch_android", null, 1);
            }
        });

        tencentEnable.setChecked(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_tencent_watch", false));
        tencentEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RemoteSharedPrefs.getInstance().putValue("key_tencent_watch", isChecked);

                // Turning tencent on initialises TWatchManager with the application instance;
                // turning it off calls resume() instead.
                if(isChecked) {
                    TWatchManager.getInstance().init(App.getInstance());
                } else {
                    TWatchManager.getInstance().resume();
                }
                MobclickAgent.onEventValue(WatchsActivity.this, "v30_android_watch_tencent", null, 1);
            }
        });

        maibuEnable.setChecked(((BaseSharedPreference) RemoteSharedPrefs.getInstance()).getBoolean("key_maibu_watch", false));
        maibuEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                RemoteSharedPrefs.getInstance().putValue("key_maibu_watch", isChecked);
                MobclickAgent.onEventValue(WatchsActivity.this, "v30_android_watch_maibu", null, 1);
            }
        });

        // Only type 1 gets the buy button and the posts list, which is filled from
        // DevicePosts.defaultPosts(). Other types hide both.
        if(watchType == 1) {
            buyNow.setVisibility(View.VISIBLE);
            devicePosts.setVisibility(View.VISIBLE);
            DevicePosts.bindPosts(DevicePosts.defaultPosts(), devicePosts);
        } else {
            buyNow.setVisibility(View.GONE);
            devicePosts.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btn_buy_now)
    public void buy() {
        // Fallback page used for every type except 1, which swaps in a product page. The empty
        // check then lets only a non-empty URL through to be opened.
        String url = "http://www.rideapp.example";

        if(watchType == 1) {//maibu
            url = " https://item.taobao.com/item.htm?spm=a1z10.5-c-s.w4002-16117321882.78.vNid3t&id=529729133143";
        }

        if(TextSpanUtils.isEmptyOrNull(url)) {
            return;
        }
        // The URL is passed to WebActivity under "web_url", and an analytics event is logged after
        // the launch.
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web_url", url);
        startActivity(intent);
        MobclickAgent.onEventValue(getApplicationContext(), "v20_my_device_taobao", null, 1);
    }
}
