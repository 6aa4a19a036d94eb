/*
 * Shows a two-page vertical pager over the keyguard and closes itself when the user drags the
 * first page most of the way toward the second, or when a call starts ringing. onCreate inflates
 * the layout, binds the pager, registers a call-state listener, then installs the adapter and the
 * scroll listener, which needs the bound pager. onDestroy unregisters the call listener. onResume
 * returns the pager to page 0, so each reappearance starts unswiped.
 */
package im.xingzhe.lockscreen;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.WindowManager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.view.VerticalViewPager;

public class LockScreenActivity extends Activity {
    @InjectView(R.id.verticalViewPager)
    VerticalViewPager verticalViewPager;

    private PhoneCallListener phoneCallListener;

    @Override
    public void onAttachedToWindow() {
        // These window flags let the activity show above the keyguard, dismiss a non-secure
        // keyguard, and keep the display on while the activity is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        );
        super.onAttachedToWindow();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lockscreen);
        ButterKnife.inject(this);

        // Registration failures, such as a null TelephonyManager, are only printed; the screen
        // still works but will not close on incoming calls.
        try {
            phoneCallListener = new PhoneCallListener();
            TelephonyManager telephonyManager = (TelephonyManager) this
                    .getSystemService(Context.TELEPHONY_SERVICE);
            telephonyManager.listen(phoneCallListener,
                    PhoneStateListener.LISTEN_CALL_STATE);

        } catch (Exception e) {
            e.printStackTrace();
        }

        verticalViewPager.setAdapter(new LockScreenPagerAdapter(this.getFragmentManager()));
        verticalViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // 如果第一页的滑动偏移量大于85%,则关闭锁屏界面
                BikeLogger.logDebug(LockScreenActivity.class.getSimpleName(), "position = " + position + " positionOffset = " + positionOffset + " positionOffsetPixels = " + positionOffsetPixels);
                // positionOffset is the fraction of page 0 scrolled away, so dragging 90% toward
                // page 1 reports position 0 and offset 0.9 and closes the screen, while 0.5 does
                // nothing.
                if (position == 0 && positionOffset > 0.85) {
                    finish();
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 来电监听（监听到来电就自动finish锁屏界面）
     */
    private class PhoneCallListener extends PhoneStateListener {

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                //电话等待接听
                case TelephonyManager.CALL_STATE_RINGING:
                    // Ringing finishes the activity, and execution then continues into the idle
                    // case's break; idle and off-hook need no action.
                    finish();
                case TelephonyManager.CALL_STATE_IDLE:
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
            }
        }
    }

    public class LockScreenPagerAdapter extends FragmentPagerAdapter {


        public LockScreenPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Each page index gets its own fragment; page 1 hides its container, so only page 0
            // shows the container content.
            return LockscreenFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return "";
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 每次恢复时回到第0页
        if (verticalViewPager != null)
            verticalViewPager.setCurrentItem(0);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only HOME returns true, marking it consumed; volume, power and every other key return
        // false without calling super.dispatchKeyEvent.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
                || (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                || (event.getKeyCode() == KeyEvent.KEYCODE_POWER)) {
            return false;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
            return true;
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        if (phoneCallListener != null) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) this
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // LISTEN_NONE stops call-state callbacks, so the listener no longer calls finish
                // on this destroyed activity.
                telephonyManager.listen(phoneCallListener, PhoneStateListener.LISTEN_NONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
            phoneCallListener = null;
        }
        super.onDestroy();
    }

    /**
     * Left empty so Back does not run the default finish.
     */
    @Override
    public void onBackPressed() {
    }
}
