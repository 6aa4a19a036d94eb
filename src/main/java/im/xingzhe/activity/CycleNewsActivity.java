/*
 * Builds a tabbed news screen. The pager starts empty and the news categories are fetched through
 * NewsLoader. On success each category becomes a tab backed by a NewsFragment; on error a toast is
 * shown and the screen closes. Fragments are found afterwards by the tag the pager adapter gives
 * them, so the visible page is asked to refresh once after loading and again on every tab switch.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.widget.Toast;

import im.xingzhe.R;
import im.xingzhe.fragment.NewsFragment;
import im.xingzhe.lib.widget.ScrollTabStrip;
import im.xingzhe.model.json.NewsType;
import im.xingzhe.mvp.presetner.NewsLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 骑行资讯主页面
 */
public class CycleNewsActivity extends BaseActivity {

    private ViewPager viewPager;

    private ScrollTabStrip tabStrip;

    private NewsPagerAdapter pagerAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cycle_news);
        initToolbar(true);
        tabStrip = (ScrollTabStrip) findViewById(R.id.news_scrollTabStrip);

        String title = getIntent().getStringExtra("title");
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }

        viewPager = (ViewPager) findViewById(R.id.pager);
        // Starts with a null list, which the adapter replaces with an empty one, so no pages exist
        // until the categories arrive.
        pagerAdapter = new NewsPagerAdapter(getSupportFragmentManager(), null);
        viewPager.setAdapter(pagerAdapter);

        // The returned flag tells whether a request is in flight. The blocking popup is shown only
        // then, and either callback dismisses it.
        boolean isLoading = NewsLoader.loadNewsTypes(new NewsLoader.NewsTypeCallback() {
            @Override
            public void onNewsTypes(List<NewsType> newsTypes) {
                onNewsTypesLoaded(newsTypes);
                dismissPopup();
            }

            @Override
            public void onError(String e) {
                dismissPopup();
                Toast.makeText(CycleNewsActivity.this, e, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        if (isLoading) {
            showEmptyPopup();
        }
    }

    private void onNewsTypesLoaded(List<NewsType> newsTypes) {
        pagerAdapter.setNewsTypes(newsTypes);
        setupViewPager();
        // The delay gives the pager time to create the current fragment; if the fragment still
        // doesn't exist, the lookup returns null and no refresh happens. Here the argument is
        // false, whereas tab switches pass true.
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                NewsFragment newsFragment = getFragmentAt(viewPager.getCurrentItem());
                if (newsFragment != null) {
                    newsFragment.refreshIfNeeded(false);
                }
            }
        }, 500);
    }

    private void setupViewPager() {
        tabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                NewsFragment newsFragment = getFragmentAt(viewPager.getCurrentItem());
                newsFragment.refreshIfNeeded(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    public NewsFragment getFragmentAt(int index){
        // Rebuilds the tag FragmentPagerAdapter gives the fragments it adds,
        // android:switcher:<pager id>:<item id>. The item id defaults to the position, so index 2
        // ends in :2. Pages not yet instantiated return null.
        String tag = pagerAdapter.makeFragmentTag(R.id.pager, pagerAdapter.getItemId(index));
        return (NewsFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    class NewsPagerAdapter extends FragmentPagerAdapter {

        List<NewsType> newsTypes;

        public NewsPagerAdapter(FragmentManager fm, List<NewsType> newsTypes) {
            super(fm);
            setNewsTypes(newsTypes);
        }

        /**
         * A null list becomes an empty one so getCount, getItem and getPageTitle never see null.
         * notifyDataSetChanged makes the pager re-read the page count.
         */
        public void setNewsTypes(List<NewsType> newsTypes) {
            this.newsTypes = newsTypes;
            if (this.newsTypes == null) {
                this.newsTypes = new ArrayList<>(0);
            }
            notifyDataSetChanged();
        }

        @Override
        public Fragment getItem(int position) {
            // The page fragment is built from its category's type and is created only for pages
            // the fragment manager doesn't already hold.
            return NewsFragment.newInstance(newsTypes.get(position).getType());
        }

        @Override
        public int getCount() {
            return newsTypes == null ? 0 : newsTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return newsTypes.get(position).getName();
        }

        /**
         * Must match FragmentPagerAdapter's own tag format, or getFragmentAt finds nothing.
         */
        private String makeFragmentTag(int viewId, long id) {
            return "android:switcher:" + viewId + ":" + id;
        }
    }
}
