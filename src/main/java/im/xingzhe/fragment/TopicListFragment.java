/*
 * Shows one channel's topics as a paged, pull-to-refresh list. onCreate builds the adapter over
 * the shared topics list and loads cached JSON off the main thread. loadTopics fetches a page from
 * the server, caches the raw response and hands the result to showTopics through the handler. On
 * reload both paths put PostQueueStore entries in front, marked with updateTime -1 (queued) or -2
 * (failed), and record them in queuedTopics so loadQueuedTopics can swap them out later. Clicks on
 * those marked entries are ignored.
 */
package im.xingzhe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.TopicDetailActivity;
import im.xingzhe.activity.TopicListActivity;
import im.xingzhe.adapter.TopicsAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.common.cache.CacheEntity;
import im.xingzhe.common.cache.CacheManager;
import im.xingzhe.common.cache.CacheType;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.Channel;
import im.xingzhe.model.json.Topic;
import im.xingzhe.mvp.contract.PostQueueStore;
import im.xingzhe.mvp.repository.PostQueueModel;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class TopicListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	@InjectView(R.id.listView)
	ListView listView;

	@InjectView(R.id.refreshView)
	PtrFrameLayout refreshView;

	private Channel channel;

	/**
	 * Count of full pages already loaded; the request offset is page * pageSize, and reloading
	 * resets it to 0.
	 */
	private int page = 0;

	private int pageSize = 20;

	private TopicsAdapter adapter;

	/**
	 * The same list instance is handed to the adapter, so it is edited in place and followed by
	 * notifyDataSetChanged rather than reassigned.
	 */
	private List<Topic> topics = new ArrayList<>();

	private Handler handler = new Handler();

	private static final String ARG_POSITION = "topic_position";
	private static final String ARG_CHANNEL = "topic_type";
	/**
	 * One hour in milliseconds; refreshIfStale treats anything older as expired.
	 */
	private static final int REFRESH_INTERVAL = 3600000;

	public static final int REQUEST_TOPIC_DETAIL = 2;

	private int position;

	/**
	 * When a load was last started, persisted under cacheKey() so the staleness check survives a
	 * new fragment instance.
	 */
	private long lastLoadTime;

	/**
	 * Topics built from the post queue or added through addTopic that are currently shown, kept so
	 * loadQueuedTopics can delete exactly those from the adapter.
	 */
	private List<Topic> queuedTopics = new LinkedList<>();

	/**
	 * 队列post store
	 */
	private PostQueueStore postQueue;

	/**
	 * Arguments go into a Bundle so the position and channel are restored when the system
	 * re-creates the fragment.
	 */
	public static TopicListFragment newInstance(int position, Channel param) {
		TopicListFragment frag = new TopicListFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_POSITION, position);
		args.putParcelable(ARG_CHANNEL, param);

		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			position = getArguments().getInt(ARG_POSITION);
			channel = getArguments().getParcelable(ARG_CHANNEL);
			// A missing channel argument falls back to a channel with server id 1. With no
			// arguments at all, channel stays null.
			if (channel == null) {
				channel = new Channel();
				channel.setServerId(1);
			}
		}

		DisplayMetrics dm = DensityUtil2.getDisplayMetrics(getActivity());
		adapter = new TopicsAdapter(getActivity(), topics, dm.widthPixels);
		adapter.setDisplayMode(0);
		adapter.setListener(new Refreshable() {
			@Override
			public void refresh() {
				loadTopics(false);
			}
		});
		// Reads back the time stored by loadTopics; 0 when nothing is stored, so the first
		// refreshIfStale(true) with a loaded list sees it as expired.
		lastLoadTime = ((BaseSharedPreference) AppSettings.getInstance()).getLong(cacheKey(), 0L);
		// 加载缓存中的topic
		postQueue = new PostQueueModel();
		loadCachedTopics();
	}

	/**
	 * The cache lookup and JSON parse run on the io scheduler; the queue merge and the list update
	 * run on the main thread.
	 */
	private void loadCachedTopics() {
		Observable.just(channel.getServerId())
				.subscribeOn(Schedulers.io())
				.flatMap(new Func1<Integer, Observable<List<Topic>>>() {
					@Override
					public Observable<List<Topic>> call(Integer chanId) {
						List<CacheEntity> entityList = CacheManager.getInstance().findBySubType(CacheType.TopicContent, chanId);
						if (!entityList.isEmpty()) {
							CacheEntity entity = entityList.get(0);
							String topicsJsonText = entity.getContent();
							if (!TextUtils.isEmpty(topicsJsonText)) {
								return Observable.just(JSON.parseArray(topicsJsonText, Topic.class));
							}
						}
						// A null list tells onNext that the cache held nothing usable, and onNext
						// then leaves the current list untouched.
						return Observable.just(null);
					}
				}).observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<Topic>>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						Log.e("topic", "load cache error", e);
					}

					@Override
					public void onNext(List<Topic> topics) {
						if (topics == null || topics.isEmpty()) {
							return ;
						}
						List<PostQueue> queuePosts = postQueue.getPostPage(1, channel.getServerId(), false);
						queuedTopics.clear();
						if (queuePosts != null && !queuePosts.isEmpty()) {
							// Walking the queue backwards and inserting each at index 0 keeps
							// queue order at the front: queue [A, B, C] gives A, B, C, then the
							// cached topics. queuedTopics ends up as C, B, A.
							for (int i = queuePosts.size() - 1; i >= 0; i--) {
								PostQueue pq = queuePosts.get(i);
								Topic merge = JSON.parseObject(pq.getContent(), Topic.class);
								// state 2 marks a failed post
								merge.setUpdateTime(pq.getState() == 2 ? -2 : -1);
								topics.add(0, merge);
								queuedTopics.add(merge);
							}
						}

						// Copies into the field list instead of replacing it, because the adapter
						// holds that list.
						TopicListFragment.this.topics.clear();
						TopicListFragment.this.topics.addAll(topics);
						adapter.notifyDataSetChanged();
					}
				});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Sends an analytics event per tab position on every call, whether the fragment is
		// becoming visible or hidden.
		MobclickAgent.onEventValue(getActivity(), "v20_topic_plate_" + position, null, 1);
	}

	/**
	 * Refreshes when the list is empty or onlyExpired is false. Otherwise it refreshes only once
	 * REFRESH_INTERVAL has passed since lastLoadTime.
	 */
	public void refreshIfStale(boolean onlyExpired) {
		long now = System.currentTimeMillis();
		boolean needsRefresh = topics == null || topics.isEmpty();

		if (needsRefresh) {
			scheduleRefresh();
			return;
		}

		if (!onlyExpired) {
			scheduleRefresh();
			return;
		}

		// Example: a load 30 minutes ago gives 1,800,000 ms, which is not above 3,600,000, so
		// nothing happens.
		if (now - lastLoadTime <= REFRESH_INTERVAL) {
			return;
		}

		scheduleRefresh();
	}

	/**
	 * Before onCreate the adapter is null and the topic is dropped. Otherwise it goes to the top
	 * and is tracked so the next loadQueuedTopics replaces it.
	 */
	public void addTopic(Topic topic) {
		if (adapter != null) {
			adapter.insertItem(0, topic);
			queuedTopics.add(topic);
		}
	}

	/**
	 * Keyed by tab position, not channel id; position 3 gives "topic_list_fragment_3".
	 */
	private String cacheKey() {
		return "topic_list_fragment_" + position;
	}

	/**
	 * autoRefresh starts the pull-to-refresh animation, which calls onRefreshBegin and so
	 * loadTopics(true). It does nothing before onCreateView has injected refreshView.
	 */
	private void scheduleRefresh() {
		if (refreshView != null) {
			refreshView.postDelayed(new Runnable() {
				@Override
				public void run() {
					refreshView.autoRefresh();
				}
			}, 100);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_topic_list, container, false);
		ButterKnife.inject(this, root);

		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Pauses image loading while the user drags the list, but not during flings.
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, false));
		BikeHeader header = new BikeHeader(getActivity());

		refreshView.setHeaderView(header);
		refreshView.addPtrUIHandler(header);
		refreshView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				loadTopics(true);
			}
		});
		return root;
	}

	/**
	 * reloading=true restarts from page 0 and replaces the list; false appends the next page, as
	 * the adapter's Refreshable callback does.
	 */
	public void loadTopics(final boolean reloading) {
		if (reloading) {
			page = 0;
		}
		LatLng location = AppSettings.getInstance().getCurLocation();
		BaseCallback callback = new BaseCallback() {
			@Override
			public void handleResponse(Response response) throws IOException {
				// A 400 clears the cached channel list and asks the host activity to reload
				// channels. This cast requires the fragment to live in a TopicListActivity.
				if (response.code() == 400) {
					CacheManager.getInstance().delete(CacheType.TopicPlate);
					((TopicListActivity) getActivity()).loadChannels();
				}

				// finishRefresh runs after the base handling for every response code, so the
				// refresh header always stops.
				super.handleResponse(response);
				finishRefresh();
			}

			@Override
			public void handleFailure(Request request, IOException e) {
				super.handleFailure(request, e);
				finishRefresh();
			}

			@Override
			public void onSuccess(String responseString) throws JSONException {
				// Stores the raw response per channel and replaces the old entry; loadCachedTopics
				// reads it on the next start.
				CacheManager.getInstance().put(CacheType.TopicContent, channel.getServerId(), responseString, true);
				List<Topic> newTopics = JSON.parseArray(responseString, Topic.class);
				// A full page (20 or more) means more may exist: page advances and the adapter
				// flag is set. A short page clears the flag.
				if (newTopics.size() >= pageSize) {
					page++;
					adapter.setEditable(true);
				} else {
					adapter.setEditable(false);
				}

				// On a reload, same merge as loadCachedTopics: queue entries go in front of the
				// server page in queue order, and queuedTopics is rebuilt to match.
				List<PostQueue> unsolvedPosts = reloading ? postQueue.getPostPage(1, channel.getServerId(), false) : null;
				if (reloading) {
					queuedTopics.clear();
				}
				if (unsolvedPosts != null && !unsolvedPosts.isEmpty()) {
					for (int i = unsolvedPosts.size() - 1; i >= 0; i--) {
						PostQueue pq = unsolvedPosts.get(i);
						Topic merge = JSON.parseObject(pq.getContent(), Topic.class);
						merge.setUpdateTime(pq.getState() == 2 ? -2 : -1);
						newTopics.add(0, merge);
						queuedTopics.add(merge);
					}
				}
				showTopics(newTopics, reloading);
			}
		};

		// Recorded when the request is sent, not when it succeeds, so a failed load also resets
		// the staleness timer.
		lastLoadTime = System.currentTimeMillis();
		((BaseSharedPreference) AppSettings.getInstance()).putValue(cacheKey(), lastLoadTime);

		// Example: page 2 requests offset 40 with 20 items.
		ApiClient2.getTopics(callback, channel.getServerId(), location, page * pageSize, pageSize);
	}

	/**
	 * Replaces the queued entries on screen with the current queue contents after a 500 ms delay,
	 * with the adapter work on the main thread.
	 */
	public void loadQueuedTopics() {
		postQueue.loadPostPage(1, channel.getServerId(), true)
				.delay(500L, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<List<PostQueue>>() {
					@Override
					public void call(List<PostQueue> unsolvedPostQueues) {

						// 清空已添加的需要展示的 topic
						for (Topic topic : queuedTopics) {
							adapter.delete(topic);
						}
						queuedTopics.clear();

						if (unsolvedPostQueues != null && !unsolvedPostQueues.isEmpty()) {
							// Forward iteration with add(0) leaves queuedTopics in reverse queue
							// order: [A, B, C] becomes C, B, A. That list is then inserted at
							// index 0.
							for (int i = 0; i < unsolvedPostQueues.size(); i++) {
								PostQueue pq = unsolvedPostQueues.get(i);
								Topic merge = JSON.parseObject(pq.getContent(), Topic.class);
								merge.setUpdateTime(pq.getState() == 2 ? -2 : -1);
								queuedTopics.add(0, merge);
							}
							adapter.insertItems(0, queuedTopics);
						}
					}
				});
	}

	/**
	 * Posting to the handler makes the list change run on the handler's thread, and in the order
	 * of posting relative to other posted work.
	 */
	private synchronized void showTopics(final List<Topic> newTopics, final boolean reloading) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					if (reloading) {
						// On reload the old items are cleared, including any queue entries merged
						// earlier, before the new page (with its merged queue entries) is added.
						topics.clear();
						adapter.notifyDataSetChanged();
					}
					topics.addAll(newTopics);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * resetLoaded runs at once on the calling thread; refreshComplete is posted through the
	 * handler.
	 */
	private void finishRefresh() {
		adapter.resetLoaded();
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshView.refreshComplete();
			}
		});
	}

	public void setChannel(Channel channel) {
		this.channel = channel;
	}

	/**
	 * Scrolls to the first row over 300 ms.
	 */
	public void scrollToTop() {
		listView.smoothScrollToPositionFromTop(0, 0, 300);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns the topic id and a comment count delta. Example: a count of 5
		// with delta -1 becomes 4. A full refresh is scheduled either way.
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TOPIC_DETAIL) {
			long topicId = data.getLongExtra("topicId", 0);
			int deltaCount = data.getIntExtra("changedCommentCount", 0);
			if (deltaCount != 0) {
				for (Topic item : topics) {
					if (item.getServerId() == topicId) {
						item.setCommentCount(item.getCommentCount() + deltaCount);
					}
				}
				adapter.notifyDataSetChanged();
			}
			scheduleRefresh();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("bici_bike", "position = " + position + " id = " + id);
		// Uses the adapter row id as the index into topics.
		Topic t = topics.get((int) id);
		// A negative updateTime marks a queued or failed post that has no server detail yet, so it
		// is not opened.
		if (t.getUpdateTime() < 0) {
			return;
		}
		Intent intent = new Intent(getActivity().getApplicationContext(), TopicDetailActivity.class);
		intent.putExtra("topic", (Parcelable) t);
		startActivityForResult(intent, REQUEST_TOPIC_DETAIL);
		ModuleTracker.forTopic().clickEvent().itemId(String.valueOf(t.getServerId())).send();
	}

}
