/*
 * Shows one medal, received as a parcelable intent extra, in a two-page pager inside a popup-style
 * activity. Page 0 shows the medal image, its status text and name. Page 1 shows the title, the
 * valid period and a list of image-and-text detail rows. Two dot views mirror the selected page
 * through a page-change listener. The adapter reads the medal field set in onCreate, so it is only
 * installed after the null check has passed.
 */
package im.xingzhe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.popup.BasePopupActivity;
import im.xingzhe.model.database.Medal;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.image.ImageHelper;

import java.util.Iterator;
import java.util.Map;

public class MedalDetailActivity extends BasePopupActivity {

    @InjectView(R.id.viewPager)
    ViewPager viewPager;
    @InjectView(R.id.dotView1)
    View dotView1;
    @InjectView(R.id.dotView2)
    View dotView2;

    private LayoutInflater inflater;
    private Medal medal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medal_detail);
        ButterKnife.inject(this);
        inflater = LayoutInflater.from(this);
        // Without a medal extra the activity closes at once, and the return skips the pager and
        // listener setup, since every page reads fields of medal.
        medal = getIntent().getParcelableExtra("medal");
        if (medal == null) {
            finish();
            return;
        }
        // Page 0 is shown first, so the first dot starts enabled.
        dotView1.setEnabled(true);
        dotView2.setEnabled(false);
        viewPager.setAdapter(new MedalPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only positions 0 and 1 exist, because getCount returns 2, so these two cases
                // cover every page and each enables exactly one dot.
                switch (position) {
                    case 0:
                        dotView1.setEnabled(true);
                        dotView2.setEnabled(false);
                        break;
                    case 1:
                        dotView1.setEnabled(false);
                        dotView2.setEnabled(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    class MedalPagerAdapter extends PagerAdapter {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view;
            if (position == 0) {
                view = inflater.inflate(R.layout.medal_detail_view, container, false);
                ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
                TextView stateView = (TextView) view.findViewById(R.id.stateView);
                TextView showDetail = (TextView) view.findViewById(R.id.showDetail);
                // The detail link is hidden when the medal has no event URL, so the click handler
                // below only runs with a non-empty URL.
                showDetail.setVisibility(TextUtils.isEmpty(medal.getEventUrl()) ? View.GONE : View.VISIBLE);
                showDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MedalDetailActivity.this, WebActivity.class);
                        intent.putExtra("web_url", medal.getEventUrl());
                        startActivity(intent);
                    }
                });
                // When ismm is 0, the picture and text follow the current time. Before the start
                // time it shows the unactivated picture and a not-started text. From the start
                // time through the end time it shows the expired picture and a not-obtained text,
                // and after the end time the expired picture and a finished text. For example,
                // startTime 1000, endTime 2000 and now 1500 give the not-obtained text.
                if (medal.getIsmm() == 0) {
                    if (medal.getStartTime() > System.currentTimeMillis()) {
                        ImageHelper.load(MedalDetailActivity.this, medal.getUnactivedPic(), imageView, 1);
                        stateView.setText(getString(R.string.medal_status_not_start));
                    } else {
                        ImageHelper.load(MedalDetailActivity.this, medal.getExpiredPic(), imageView, 1);
                        if (medal.getEndTime() >= System.currentTimeMillis()) {
                            stateView.setText(getString(R.string.medal_status_not_get));
                        } else {
                            stateView.setText(getString(R.string.medal_status_already_finish));
                        }
                    }
                } else if (medal.getIsmm() == 1) {
                    ImageHelper.load(MedalDetailActivity.this, medal.getPic(), imageView, 1);
                    if (TextUtils.isEmpty(medal.getMmtitle())) {
                        stateView.setText(getString(R.string.medal_status_already_get));
                    } else {
                        stateView.setText(medal.getMmtitle());
                    }
                }
                TextView nameView = (TextView) view.findViewById(R.id.nameView);
                nameView.setText(medal.getTitle());
            } else {
                view = inflater.inflate(R.layout.medal_detail_view_desc, container, false);
                TextView titleView = (TextView) view.findViewById(R.id.titleView);
                titleView.setText(medal.getTitle());
                TextView validTimeView = (TextView) view.findViewById(R.id.validTimeView);
                String start = TimeFormatter.formatTime(medal.getStartTime(), 15);
                String end = TimeFormatter.formatTime(medal.getEndTime(), 15);
                // When start and end format to the same string, a single time is shown; the
                // formatted strings are compared, so different millisecond values that format
                // alike also count as equal.
                if (start.equals(end)) {
                    validTimeView.setText(TimeFormatter.formatTime(medal.getStartTime(), 15));
                } else {
                    // Otherwise the range is shown only when the end time lies before the parsed
                    // cutoff value; an end time at or after it hides the view and skips setting
                    // the text.
                    validTimeView.setVisibility(TimeFormatter.parseTime("2099.12.31") > medal.getEndTime() ? View.VISIBLE : View.GONE);
                    if (validTimeView.getVisibility() == View.VISIBLE) {
                        StringBuffer stringBuffer = new StringBuffer();
                        stringBuffer.append(start);
                        stringBuffer.append(" - ");
                        stringBuffer.append(end);
                        validTimeView.setText(stringBuffer);
                    }
                }
                LinearLayout containerView = (LinearLayout) view.findViewById(R.id.containerView);
                // Each map entry becomes one row: the key is loaded as the row image URL and the
                // value becomes the row text. A null map leaves the container empty.
                Map<String, String> definitionMap = Medal.getDetailMap(medal.getDetail());
                if (definitionMap != null) {
                    Iterator<String> iterator = definitionMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String url = iterator.next();
                        String desc = definitionMap.get(url);

                        View itemView = inflater.inflate(R.layout.medal_desc_item, null);
                        containerView.addView(itemView);
                        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
                        ImageHelper.load(MedalDetailActivity.this, url, imageView, 2);
                        ((TextView) itemView.findViewById(R.id.textView)).setText(desc);
                    }
                }
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
        }

        @Override
        public int getCount() {
            // Fixed at two pages, matching the two branches of instantiateItem and the two dots.
            return 2;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
