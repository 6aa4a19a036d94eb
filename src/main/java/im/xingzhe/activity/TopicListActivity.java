/*
 * Hosts a pager of topic-list fragments, one per channel, with a tab strip and a drop-down grid
 * for jumping between channels. Channels are loaded in onResume while none are held, then handed
 * to the pager adapter, the spinner is wired up, and the visible fragment is asked to refresh if
 * stale after a short delay. A broadcast receiver registered in onCreate and unregistered in
 * onDestroy updates the menu badge on new replies and reacts to queued topic posts succeeding or
 * failing. Fragments are located through the tag the pager adapter gives them, so a page not yet
 * created yields null and is skipped. Menu actions open the add-topic, my-posts and essence
 * screens, and their results update the affected fragments.
 */
package im.xingzhe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.more.ChannelTopicAddActivity;
import im.xingzhe.adapter.ChannelAdapter;
import im.xingzhe.adapter.KeywordAdapter;
import im.xingzhe.fragment.TopicListFragment;
import im.xingzhe.lib.widget.ExpandableSpinner;
import im.xingzhe.lib.widget.ScrollTabStrip;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.Channel;
import im.xingzhe.model.json.Topic;
import im.xingzhe.mvp.presetner.TopicsDataUtils;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.settings.LevelManager;
import im.xingzhe.util.ui.ViewTints;

import java.util.List;

public class TopicListActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "TopicListActivity";

    /**
     * Request codes for the add-topic and essence screens, matched in onActivityResult.
     */
    public static final int REQUEST_ADD_TOPIC = 1;
    public static final int REQUEST_ESSENCE = 3;

    @InjectView(R.id.topic_scrollTabStrip)
    ScrollTabStrip scrollTabStrip;
    @InjectView(R.id.topic_list_drop_btn)
    ExpandableSpinner dropSpinner;
    @InjectView(R.id.topic_pager)
    ViewPager viewPager;

    private ChannelPagerAdapter pagerAdapter;
    /**
     * Null until the first successful load; onResume reloads while it is null or empty, and the
     * essence menu action indexes it by the current page.
     */
    private List<Channel> channels = null;
    private Toolbar toolbar;
    /**
     * Set in onCreateOptionsMenu; stays null until the menu exists, which refreshMoreBadge checks.
     */
    private MenuItem moreMenuItem;

    /**
     * Handles three actions: a new reply updates the more-icon badge; a successful queued post
     * refreshes its channel's page and the first page; a failed queued post shows the retry
     * dialog.
     */
    private BroadcastReceiver postQueueReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("im.xingzhe.action.newTopicReply".equals(action)) {
                TopicListActivity.this.refreshMoreBadge();
            } else if ("im.xingzhe.PostQueue-succeed".equals(action)) {
                PostQueue queue = intent.getParcelableExtra("PostQueue-data");

                // if queue is not for topic
                if (queue != null && queue.getType() != PostQueue.TYPE_TOPIC) {
                    return;
                }

                // The post's sub id is looked up as a channel id to find its page.
                if (queue != null && pagerAdapter != null) {
                    int position = pagerAdapter.getPositionByChannelId((int) queue.getSubId());
                    TopicListFragment fragment = getFragmentAt(position);
                    if (fragment != null) {
                        fragment.refreshIfStale(false);
                    }

                    // The first page is refreshed as well, unless it is the page just refreshed.
                    if (position != 0) {
                        TopicListFragment fragment1 = getFragmentAt(0);
                        if (fragment1 != null) {
                            fragment1.refreshIfStale(false);
                        }
                    }
                }

            } else if ("im.xingzhe.PostQueue-failed".equals(action)) {
                PostQueue queue = intent.getParcelableExtra("PostQueue-data");

                // if queue is not for topic
                if (queue != null && queue.getType() != PostQueue.TYPE_TOPIC) {
                    return;
                }

                showSendFailedDialog(queue);
            }
        }
    };

    /**
     * Parses the queued JSON content into a Topic only to show its title. The dialog cannot be
     * dismissed without a choice: retry re-enqueues the same queue, while give up deletes it and
     * makes the affected pages reload their queued topics.
     */
    private void showSendFailedDialog(final PostQueue queue) {
        Topic topic = JSON.parseObject(queue.getContent(), Topic.class);
        new AlertDialog.Builder(this)
                .setTitle(R.string.post_queue_send_failed)
                .setMessage(getString(R.string.post_queue_send_failed_topic, topic.getTitle()))
                .setCancelable(false)
                .setPositiveButton(R.string.post_queue_send_failed_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The queue id's int value is used as the notification id, so the
                        // notification is only cancelled when an id exists.
                        if (queue.getId() != null) {
                            PostQueueService.cancelNotification(getApplicationContext(),
                                    queue.getId().intValue());
                        }
                        PostQueueService.enqueue(getApplicationContext(), queue, null);
                    }
                })
                .setNegativeButton(R.string.post_queue_send_failed_give_up, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletion is requested from the service and the local record removed only
                        // for a queue that has an id.
                        if (queue.getId() != null) {
                            PostQueueService.cancelNotification(getApplicationContext(),
                                    queue.getId().intValue());

                            PostQueueService.requestDelete(getApplicationContext(), queue);
                            queue.delete();
                        }

                        // The channel's page and, if different, the first page reload queued
                        // topics so the abandoned post disappears.
                        int position = pagerAdapter.getPositionByChannelId((int) queue.getSubId());
                        TopicListFragment fragment = getFragmentAt(position);
                        if (fragment != null) {
                            fragment.loadQueuedTopics();
                        }

                        if (position != 0) {
                            TopicListFragment fragment1 = getFragmentAt(0);
                            if (fragment1 != null) {
                                fragment1.loadQueuedTopics();
                            }
                        }
                    }
                })
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list_activity);
        ButterKnife.inject(this);

        // init toolbar
        toolbar = initToolbar(true);

        // listen popup view's click
        View popupUp = dropSpinner.findPopupViewById(R.id.topic_popup_up);
        // Clicks on this popup view are routed to onClick, which toggles the spinner.
        popupUp.setOnClickListener(this);

        // listen toolbar click
        toolbar.setOnClickListener(this);

        // init view pager
        pagerAdapter = new ChannelPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        // register receivers
        IntentFilter filter = new IntentFilter("im.xingzhe.action.newTopicReply");
        filter.addAction("im.xingzhe.PostQueue-succeed");
        filter.addAction("im.xingzhe.PostQueue-failed");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(postQueueReceiver, filter);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // 显示发送失败的 topic
        if (getIntent().getBooleanExtra("PostQueue-failed", false)) {
            PostQueue queue = getIntent().getParcelableExtra("PostQueue-data");
            if (queue != null) {
                showSendFailedDialog(queue);
            }
        }
    }

    /**
     * Redraws the more icon with the current new-reply count; a no-op before the menu has been
     * created.
     */
    private void refreshMoreBadge() {
        Integer newReplayCount = TopicsDataUtils.getNewReplyCount();
        if (moreMenuItem != null) {
            moreMenuItem.setIcon(getMoreIcon(newReplayCount));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Channels load on every resume until a non-empty list is held.
        if (channels == null || channels.isEmpty()) {
            loadChannels();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown, pairing the registration in onCreate.
        unregisterReceiver(postQueueReceiver);
        super.onDestroy();
    }

    /**
     * loadTopics returns whether a request was actually sent, and the loading dialog is shown only
     * in that case. Both callbacks hop to the UI thread; a failure shows the error text and closes
     * the activity.
     */
    public void loadChannels() {

        boolean requestSend = TopicsDataUtils.loadTopics(new TopicsDataUtils.TopicsCallback() {
            @Override
            public void onChannels(List<Channel> data) {
                // Assigned before the UI post so bindChannelsToPager reads the new list.
                channels = data;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissPopup();
                        bindChannelsToPager();
                    }
                });
            }

            @Override
            public void onFailure(final String err) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(TopicListActivity.this, err, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });

        if (requestSend) {
            showLoadingDialog();
        }
    }

    /**
     * The adapter gets the channels before the spinner is set up, because the spinner's grid
     * adapter and the tab strip read the same list and pager.
     */
    private void bindChannelsToPager() {
        pagerAdapter.setChannels(channels);

        setupDropSpinner();

        // 延迟刷新数据
        viewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                // refresh current channel's topic
                TopicListFragment fragment = getFragmentAt(viewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.refreshIfStale(false);
                }
            }
        }, 500);
    }

    /**
     * Links the tab strip to the pager, refreshes a page when it is selected, and fills the popup
     * with a channel grid and a keyword grid.
     */
    private void setupDropSpinner() {
        // set view pager
        scrollTabStrip.setViewPager(viewPager);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                TopicListFragment fragment = getFragmentAt(viewPager.getCurrentItem());
                if (fragment != null) {
                    // Selection passes true to refreshIfStale, while loads and broadcasts pass
                    // false.
                    fragment.refreshIfStale(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // init plate grid view
        GridView plateGrid = (GridView) dropSpinner.findPopupViewById(R.id.topic_plate_grid);
        GridView keywordGrid = (GridView) dropSpinner.findPopupViewById(R.id.topic_plate_keywords);
        View plateCloseBtn = dropSpinner.findPopupViewById(R.id.topic_plate_close);
        plateCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dropSpinner.toggle();
            }
        });
        dropSpinner.setOnTitleClickListener(new ExpandableSpinner.OnTitleClickListener() {
            @Override
            public void onStateChanged(boolean isExpand) {
                // Expanding rotates the spinner 0 to 180 degrees and collapsing 180 back to 0 over
                // 300 ms about its centre; fillAfter keeps the final angle.
                RotateAnimation animation = new RotateAnimation(isExpand ? 0 : 180, isExpand ? 180 : 0,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                        RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                animation.setFillAfter(true);
                dropSpinner.startAnimation(animation);
            }

            @Override
            public boolean onTitleClick(PopupWindow window) {

                return false;
            }
        });
        // The grid is built from the same channels list as the pager, so tapping item i closes the
        // popup and smoothly scrolls to page i.
        ChannelAdapter plateAdapter = new ChannelAdapter(this, channels);
        plateGrid.setAdapter(plateAdapter);
        plateGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropSpinner.toggle();
                viewPager.setCurrentItem(position, true);
            }
        });
        // The keyword grid starts with null data and its clicks only close the popup.
        KeywordAdapter keywordAdapter = new KeywordAdapter(this, null);
        keywordGrid.setAdapter(keywordAdapter);
        keywordGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dropSpinner.toggle();
            }
        });
    }

    /**
     * Rebuilds the tag the pager adapter stores each fragment under. With the default item id
     * equal to the position, position 2 gives "android:switcher:" + pager id + ":2"; null means
     * that page's fragment does not exist yet.
     */
    @Nullable
    private TopicListFragment getFragmentAt(int position) {
        String tag = pagerAdapter.makeFragmentTag(R.id.topic_pager, pagerAdapter.getItemId(position));
        return (TopicListFragment) getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_topic_list, menu);

        // Stored so the badge can be redrawn later; the badge is drawn right away so a count known
        // before the menu existed is shown.
        moreMenuItem = menu.findItem(R.id.action_more);
        MenuItem invitationMenu = menu.findItem(R.id.action_mine_invitation);
        invitationMenu.setIcon(getInvitationIcon());

        refreshMoreBadge();
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * With a new reply, the icon is a snapshot drawable of an inflated layout; otherwise the plain
     * drawable is used.
     */
    public Drawable getInvitationIcon() {
        if (TopicsDataUtils.hasNewReply()) {
            View snapshot = getLayoutInflater().inflate(R.layout.icon_topic_list_invitation, toolbar, false);
            return ViewTints.createSnapshot(snapshot);
        }

        return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_topic_mine, null);
    }

    /**
     * A count above zero is written into the layout before it is snapshotted, so 3 draws a badge
     * reading "3"; zero or less returns the plain overflow icon.
     */
    public Drawable getMoreIcon(int hasNewReply) {
        if (hasNewReply > 0) {
            View snapshot = getLayoutInflater().inflate(R.layout.icon_topic_list_more, toolbar, false);
            TextView countView = (TextView) snapshot.findViewById(R.id.topic_more_red_dot_count);
            countView.setText(String.valueOf(hasNewReply));
            return ViewTints.createSnapshot(snapshot);
        }

        return ResourcesCompat.getDrawable(getResources(), R.drawable.ic_menu_overflow, null);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_edit:
                onAddTopic();
                break;
            case R.id.action_mine_invitation:
                // if has new reply, clear reply count
                if (TopicsDataUtils.hasNewReply()) {
                    TopicsDataUtils.setNewReply(false);
                    moreMenuItem.setIcon(getMoreIcon(0));
                }

                startActivity(new Intent(this, TopicMyPostActivity.class));
                break;
            case R.id.action_essence:
                // Sends the server id of the channel on the visible page as the essence channel.
                Intent intent = new Intent(this, TopicEssenceActivity.class);
                //set channelId to essence
                intent.putExtra(TopicEssenceActivity.EXTRA_ESSENCE_CHANNEL_ID,
                        channels.get(viewPager.getCurrentItem()).getServerId());
                startActivityForResult(intent, REQUEST_ESSENCE);
                break;
        }
        // The base handler runs for every item, including those handled above.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An OK add-topic result inserts the returned topic into its channel's page and makes the
     * first page reload queued topics. TopicEssenceActivity sets no result, so its return arrives
     * as not OK and falls into the essence branch, which reloads the visible page from scratch.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_ADD_TOPIC) {
                // if successfully send to server, receiver will update data
                Topic topic = data.getParcelableExtra("topic");
                int position = pagerAdapter.getPositionByChannelId((int) topic.getChannelId());

                TopicListFragment fragment1 = getFragmentAt(position);
                if (fragment1 != null) {
                    topic.setUpdateTime(-1);
                    fragment1.addTopic(topic);
                }

                if (position != 0) {
                    TopicListFragment fragment2 = getFragmentAt(0);
                    if (fragment2 != null) {
                        fragment2.loadQueuedTopics();
                    }
                }
            }
        } else if (requestCode == REQUEST_ESSENCE) {
            TopicListFragment fragment = getFragmentAt(viewPager.getCurrentItem());
            if (fragment != null) {
                fragment.loadTopics(true);
            }
        }
    }

    /**
     * Tapping the toolbar scrolls the visible page to the top; the popup's up view toggles the
     * spinner.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar:
                TopicListFragment fragment = getFragmentAt(viewPager.getCurrentItem());
                if (fragment != null) {
                    fragment.scrollToTop();
                }
                break;
            case R.id.topic_popup_up:
                dropSpinner.toggle();
                break;
        }
    }

    /**
     * Opens the add-topic screen only when the level manager grants the permission checked here;
     * otherwise a toast is shown.
     */
    private void onAddTopic() {
        // if has permission
        LevelManager levelManager = LevelManager.getInstance();
        if (levelManager.hasPermission(65)) {
            Intent intent = new Intent(TopicListActivity.this, ChannelTopicAddActivity.class);
            startActivityForResult(intent, REQUEST_ADD_TOPIC);
        } else {
            App.getInstance().showToast("当前等级无法发布骑友圈");
        }
    }

    /**
     * Keeps its own reference to the channel list; the count is 0 while it is null.
     */
    private class ChannelPagerAdapter extends FragmentPagerAdapter {
        private List<Channel> channels;

        private ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The pager reuses fragments it has already created instead of calling getItem again, so
         * the new channel objects are pushed into existing fragments by index. Indices past the
         * new list are skipped: with 5 old and 3 new channels, fragments 0 to 2 are updated.
         */
        private void setChannels(List<Channel> channels) {
            // set new channels to old fragments
            if (this.channels != null) {
                for (int i = 0; i < this.channels.size(); i++) {
                    TopicListFragment f = getFragmentAt(i);
                    if (f != null && i < channels.size()) {
                        f.setChannel(channels.get(i));
                    }
                }
            }

            this.channels = channels;
            // Pages are rebuilt from the new list once the old fragments have been updated.
            notifyDataSetChanged();
        }

        /**
         * Linear search by server id; returns -1 when the id is absent or no channels are set.
         */
        public int getPositionByChannelId(int channelId) {
            for (int i = 0; channels != null && i < channels.size(); i++) {
                if (channels.get(i).getServerId() == channelId) {
                    return i;
                }
            }
            return -1;
        }

        @Override
        public Fragment getItem(int position) {
            // Called only for pages that have no fragment yet; each fragment gets its position and
            // channel.
            return TopicListFragment
                    .newInstance(position, channels == null ? null : channels.get(position));
        }

        @Override
        public int getCount() {
            return channels == null ? 0 : channels.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return channels.get(position).getName();
        }

        private String makeFragmentTag(int viewPagerId, long fragmentId) {
            return "android:switcher:" + viewPagerId + ":" + fragmentId;
        }
    }
}
