/*
 * Hosts the club screen: a two-page pager with a tab indicator for the user's clubs and the club
 * list, plus a title bar. onCreate binds the views, registers the activity with SharedHolder,
 * builds the adapter and picks the first tab from the login state. The back view is relabeled to
 * open the team ranking, and the back key is swallowed in onKeyDown. nextBtn is exposed through
 * getNextButton.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.viewpagerindicator.TabPageIndicator;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.fragment.ClubListFragment;
import im.xingzhe.fragment.MyClubFragment;
import im.xingzhe.util.SharedHolder;

public class TeamActivity extends BaseActivity {
    @InjectView(R.id.titleView)
    TextView titleView;

    @InjectView(R.id.nextBtn)
    TextView nextBtn;

    @InjectView(R.id.backBtn)
    TextView backBtn;

    private TabPageIndicator tabIndicator;

    /**
     * 缺省tab
     * 0: 我的
     * 1: 发现
     */
    public static final int defaultTab = 1;
    Handler handler=new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_team);
        ButterKnife.inject(this);
        SharedHolder.getInstance().register(this);

        titleView.setText(R.string.tab_club);
        // The back view gets a fixed label and opens RankTeamActivity instead of leaving the
        // screen.
        backBtn.setText("排名");
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(TeamActivity.this, RankTeamActivity.class));
            }
        });

        ClubPagerAdapter adapter = new ClubPagerAdapter(getSupportFragmentManager());
        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        pager.setAdapter(adapter);
        // With only two pages, a limit of 2 keeps both fragments alive while switching tabs.
        pager.setOffscreenPageLimit(2);

        tabIndicator = (TabPageIndicator) findViewById(R.id.indicator);
        tabIndicator.setViewPager(pager);

        // Logged-in users start on tab 0. Everyone else starts on defaultTab, which is 1.
        if (App.getInstance().isLoggedIn()) {
            tabIndicator.setCurrentItem(0);
        } else {
            tabIndicator.setCurrentItem(defaultTab);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    public TextView getNextButton(){
        return nextBtn;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( keyCode == KeyEvent.KEYCODE_BACK ) {
            //按下返回键后不执行任何操作
            return false;
        } else {
            //处理其他按键
            return super.onKeyDown(keyCode, event);
        }
    }


    private class ClubPagerAdapter extends FragmentPagerAdapter {

        public ClubPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getCount returns 2, so only positions 0 and 1 are requested. Any other position
            // yields null.
            if (position == 0) {
                return new MyClubFragment();
            } else if (position == 1) {
                return new ClubListFragment();
            }
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 gets the nearby title.
            if (position == 0) {
                return getString(R.string.club_tab_mine);
            } else {
                return getString(R.string.club_tab_nearby);
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
