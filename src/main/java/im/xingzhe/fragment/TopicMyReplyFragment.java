/*
 * Shows the user's replies and notifications in a paged pull-to-refresh list that loads as soon as
 * its view is created. loadReplies requests a page and reads the envelope's data as MyPostReply
 * items. showReplies passes them to the adapter, which either replaces or appends depending on the
 * reloading flag. Tapping a row opens the topic detail and asks it to scroll to that comment.
 */
package im.xingzhe.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;

import im.xingzhe.R;
import im.xingzhe.activity.TopicDetailActivity;
import im.xingzhe.adapter.TopicReplyAdapter;
import im.xingzhe.model.json.MyPostReply;
import im.xingzhe.model.json.ServerJson;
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

public class TopicMyReplyFragment extends Fragment implements AdapterView.OnItemClickListener {

	@InjectView(R.id.listView)
	ListView listView;

	@InjectView(R.id.refreshView)
	PtrFrameLayout refreshView;

	/**
	 * Page index sent to the server; advanced only after a full page.
	 */
	private int page = 0;

	private int pageSize = 20;

	private TopicReplyAdapter adapter;

	private Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.fragment_topic_list, container, false);
		ButterKnife.inject(this, root);


		// The adapter is created here, not in onCreate, so each new view gets a fresh adapter with
		// an empty list.
		adapter = new TopicReplyAdapter(new ArrayList<MyPostReply>(), getActivity());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		BikeHeader header = new BikeHeader(getActivity());

		refreshView.setHeaderView(header);
		refreshView.addPtrUIHandler(header);

		refreshView.setPtrHandler(new PtrDefaultHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
				loadReplies(true);
			}
		});
		// Triggers the first load through autoRefresh, which ends in loadReplies(true).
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
	 * reloading=true restarts from page 0; the adapter's reloadItems then decides between
	 * replacing and appending.
	 */
	public void loadReplies(final boolean reloading) {
		if (reloading) {
			page = 0;

		}
		ApiClient2.getInforms(new BaseCallback(){

			@Override
			public void handleResponse(Response response) throws IOException {

				super.handleResponse(response);
				// Runs after the base handling for every response, so the refresh header always
				// stops.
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

				List<MyPostReply> newReplies = serverJson.getData(MyPostReply.class);
				// Example: 20 replies advance page and set the adapter flag; fewer than 20 clear
				// it.
				if (newReplies.size() >= pageSize) {
					page++;
					adapter.setEditable(true);
				} else {
					adapter.setEditable(false);
				}
				showReplies(newReplies, reloading);
			}
		},page,pageSize);
	}

	private synchronized void showReplies(final List<MyPostReply> replies, final boolean reloading) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adapter != null) {
					// Skipped when the adapter is null; otherwise the reloading flag is passed on
					// unchanged.
					adapter.reloadItems(replies, reloading);
				}
			}
		});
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
		// Looks up the row by list position through the adapter.
		MyPostReply reply = adapter.getItem(position);
		Intent intent = new Intent(getActivity().getApplicationContext(), TopicDetailActivity.class);
		intent.putExtra("topic_id", reply.getTopicId());
		intent.putExtra("scroll_target_id", reply.getCommentId());
		// Started without a request code, so no result comes back.
		startActivity(intent);
	}
}
