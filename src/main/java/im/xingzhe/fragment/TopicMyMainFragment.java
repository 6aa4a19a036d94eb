/*
 * Shows the current user's own topics in a paged pull-to-refresh list that starts loading as soon
 * as its view is created. loadPage requests a page, and the response carries a data object with a
 * "topics" array and one "user". That user is attached to every topic before showTopics appends or
 * replaces the list through the handler. Returning from a detail screen applies the comment count
 * change and schedules a reload.
 */
package im.xingzhe.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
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
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import im.xingzhe.R;
import im.xingzhe.activity.TopicDetailActivity;
import im.xingzhe.adapter.TopicMyPostAdapter;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.json.ServerJson;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.Topic;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.view.BikeHeader;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicMyMainFragment extends Fragment implements AdapterView.OnItemClickListener {

	@InjectView(R.id.listView)
	ListView listView;

	@InjectView(R.id.refreshView)
	PtrFrameLayout refreshView;

	private int page = 0;

	private int pageSize = 20;

	private TopicMyPostAdapter adapter;

	/**
	 * The adapter holds this same list, so it is only changed in place.
	 */
	private List<Topic> topics = new ArrayList<>();

	private Handler handler = new Handler();

	public static final int REQUEST_TOPIC_DETAIL = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The screen width in pixels is passed to the adapter.
		DisplayMetrics dm=DensityUtil2.getDisplayMetrics(getActivity());
		adapter = new TopicMyPostAdapter(getActivity(),topics,dm.widthPixels);
		adapter.setListener(new Refreshable() {
			@Override
			public void refresh() {
				loadPage(false);
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_topic_my_mian, container, false);
		ButterKnife.inject(this, root);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(),true,false));
		BikeHeader header = new BikeHeader(getActivity());

		refreshView.setHeaderView(header);
		refreshView.addPtrUIHandler(header);

		refreshView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				loadPage(true);
			}
		});
		// Starts the first load automatically; the 100 ms delayed post in scheduleRefresh lets the
		// layout attach before autoRefresh.
		scheduleRefresh();

		return root;
	}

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

	/**
	 * Unlike TopicListFragment, this passes the page index itself, not an offset. reloading=true
	 * resets it to 0 and replaces the list.
	 */
	public void loadPage(final boolean reloading) {
		if (reloading) {
			page = 0;
		}
		ApiClient2.getMyTopics(new BaseCallback(){

			@Override
			public void handleResponse(Response response) throws IOException {

				super.handleResponse(response);
				// Runs after the base handling for every response, so the refresh header stops on
				// errors too.
				finishRefresh();
			}

			@Override
			public void handleFailure(Request request, IOException e) {
				super.handleFailure(request, e);
				finishRefresh();
			}

			@Override
			public void onSuccess(String responseString) throws JSONException {
				ServerJson serverJson = JSON.parseObject(responseString, ServerJson.class);
				// The envelope's data is itself a JSON object, parsed again to reach its "topics"
				// and "user" keys.
				JSONObject js = new JSONObject(serverJson.getData());

				List<Topic> newTopics = JSON.parseArray(js.get("topics").toString(), Topic.class);
				//填充 用户信息
				ServerUser user = JSON.parseObject(js.get("user").toString(), ServerUser.class);
				for (Topic t:newTopics){
					// Every topic on the page gets the same user object, since the response
					// carries the author only once.
					t.setServerUser(user);
				}
				//判断 加载更多
				if (newTopics.size() >= pageSize) {
					//加载更多
					page++;
					adapter.setEditable(true);
				} else {
					//不加载更多
					adapter.setEditable(false);
				}
				showTopics(newTopics, reloading);
			}
		},page,pageSize);
	}

	/**
	 * Posts the change through the handler. A reload clears the list before adding the new page.
	 */
	private synchronized void showTopics(final List<Topic> newTopics, final boolean reloading) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					if (reloading) {
						topics.clear();
						adapter.notifyDataSetChanged();
					}
					topics.addAll(newTopics);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_TOPIC_DETAIL) {
			long topicId = data.getLongExtra("topicId", 0);
			int deltaCount = data.getIntExtra("changedCommentCount", 0);
			// Adds the delta to every topic whose server id matches; a zero delta skips the
			// adapter update.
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

	private void finishRefresh() {
		// resetLoaded runs at once; refreshComplete is posted through the handler.
		adapter.resetLoaded();
		handler.post(new Runnable() {
			@Override
			public void run() {
				refreshView.refreshComplete();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.d("bici_bike", "position = " + position + " id = " + id);
		// The adapter row id is used as the index into topics. Only the server id is passed, so
		// the detail screen loads the topic itself.
		Topic t = topics.get((int) id);
		Intent intent = new Intent(getActivity().getApplicationContext(), TopicDetailActivity.class);
		intent.putExtra("topic_id", t.getServerId());
		startActivityForResult(intent, REQUEST_TOPIC_DETAIL);

	}
}
