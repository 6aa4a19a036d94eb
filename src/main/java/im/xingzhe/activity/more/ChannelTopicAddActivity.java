/*
 * Screen for writing a new forum topic: the user picks a channel from a grid popup, enters a title
 * and body, and attaches up to nine photos from the camera or the album. Channels load
 * asynchronously through TopicsDataUtils.loadTopics, and the grid is filled on the UI thread once
 * they arrive. Publishing builds a Topic, serializes it to JSON inside a PostQueue and hands it to
 * PostQueueService together with the photo paths, then returns the topic to the caller.
 * photoPaths, the thumbnail views and their tags share one index order, and camera files left in
 * pendingFiles are deleted in onDestroy.
 */
package im.xingzhe.activity.more;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.adapter.ChannelAdapter;
import im.xingzhe.lib.widget.ExpandableSpinner;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.json.Channel;
import im.xingzhe.model.json.Topic;
import im.xingzhe.mvp.presetner.TopicsDataUtils;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.PermissionManager;
import im.xingzhe.util.UriUtils;
import im.xingzhe.util.img.ImageChooserIntents;
import im.xingzhe.view.PopupMenuHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class ChannelTopicAddActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes that onActivityResult uses to tell a camera capture apart from an album pick.
	 */
	private final static int REQUEST_TAKE_PHOTO = 0;
	private final static int REQUEST_PICK_PHOTO = 1;
	private final static int REQUEST_EXTRA		= 2;

	/**
	 * The publish listener builds its own local Topic, so values set on this field never reach the
	 * queued post.
	 */
	private Topic topic;

	ExpandableSpinner plateSpinner;

	private ChannelAdapter adapter;
	/**
	 * Target file of the latest camera capture. It is saved and restored with the instance state
	 * so the result can still be found if the activity is recreated while the camera app is open.
	 */
	private File photoFile;
	private ImageButton photoAddButton;    //添加照片按钮
	private LinearLayout photoContainer;
	private EditText titleEdit;
	private EditText contentEdit;
	private int initialChannelId; 		// 打开 Activity 的 plate id

	private DisplayImageOptions imageOptions;
	/**
	 * Stays null until the channels callback runs; the grid click listener indexes into it.
	 */
	private List<Channel> channels = null;

	private TextView plateText;

	/**
	 * Channel the topic is posted to. It stays 4 unless the user picks a channel in the grid.
	 */
	private int selectedChannelId = 4; //发帖的板块
	private String title; //标题
	private String content;//内容
	private boolean photoDeleted = false;

	/**
	 * Index i here matches child i of photoContainer and that thumbnail's tag.
	 */
	private ArrayList<String> photoPaths = new ArrayList<>(); //照片地址
	/**
	 * Camera files created by this screen. Publish removes the paths it queues, and onDestroy
	 * deletes whatever is left.
	 */
	private List<String> pendingFiles = new LinkedList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.channel_topic_add);
		// Restores the camera target written by onSaveInstanceState, so that REQUEST_TAKE_PHOTO
		// can still resolve the file.
		if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
			photoFile = new File(savedInstanceState.getString("photoFile"));
		}

		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.avatar_team)
				.showImageOnFail(R.drawable.avatar_team)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		topic = new Topic();

		Intent intent = getIntent();
		// Defaults to 0 when the caller passes no channelId.
		this.initialChannelId = intent.getIntExtra("channelId", 0);
		photoAddButton = (ImageButton) findViewById(R.id.photoAddBtn);
		photoContainer = (LinearLayout) findViewById(R.id.photoCotent);
		titleEdit = (EditText) findViewById(R.id.topic_add_title);
		contentEdit = (EditText) findViewById(R.id.bubble_description);
		plateSpinner = (ExpandableSpinner) findViewById(R.id.topic_add_plate_type);
		plateText = (TextView) findViewById(R.id.topic_new_plate);

		plateSpinner.setAnimationStyle(R.style.topic_invitation_type_popup_anim);
		GridView grid = (GridView) plateSpinner.findPopupViewById(R.id.topic_plate_grid);
		// channels is still null here; the real list arrives through reloadItems in the load
		// callback.
		adapter = new ChannelAdapter(this, channels);

		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes the same list the adapter was reloaded with.
				Channel channel = channels.get(position);
				ChannelTopicAddActivity.this.selectedChannelId = channel.getServerId();

				plateText.setText(channel.getName());
				plateSpinner.toggle();
			}
		});

		plateText.setText(R.string.default_txt);

		// When loadTopics returns true, a placeholder popup is shown; onChannels dismisses it
		// before filling the grid.
		if (TopicsDataUtils.loadTopics(new TopicsDataUtils.TopicsCallback() {
			@Override
			public void onChannels(final List<Channel> channels) {
				// Finds the channel with server id 1 so it can be hidden from the choices. srcIdx
				// starts at 0, so the first entry is removed when no channel has that id.
				int srcIdx = 0;
				for (int i = 0; i < channels.size(); i++) {
					if (channels.get(i).getServerId() == 1) {
						srcIdx = i;
						break;
					}
				}

				channels.remove(srcIdx);

				// The field is assigned on the callback's thread before the UI runnable runs, so
				// grid clicks made after the reload see the same list.
				ChannelTopicAddActivity.this.channels = channels;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissPopup();
						adapter.reloadItems(channels, true);
					}
				});
			}

			@Override
			public void onFailure(final String msg) {
				// A failed load shows the message and closes the screen, because a topic cannot be
				// posted without a channel.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChannelTopicAddActivity.this,
								msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
			}
		})) {
			showEmptyPopup();
		}

		((TextView) findViewById(R.id.Title)).setText(R.string.topic_create_title);
		((TextView) findViewById(R.id.Button1)).setText(R.string.topic_create_btn_publish);
		findViewById(R.id.Button1).setOnClickListener(publishListener);
		photoAddButton.setOnClickListener(ChannelTopicAddActivity.this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only written once a capture has been started. onCreate reads the same "photoFile" key.
		if (photoFile != null) {
			outState.putString("photoFile", photoFile.getAbsolutePath());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes camera shots that were never published. Files queued by publish were already
		// taken out of pendingFiles, so they survive.
		for (String path : pendingFiles) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	/**
	 * 刷新照片缩略图
	 */
	public void refreshPhotos() {
		// Rebuilds every thumbnail from photoPaths. Each view's tag is its index, which
		// showPhotoMenu later uses for removal.
		photoContainer.removeAllViews();
		for (int i = 0; i < photoPaths.size(); i++) {
			final LayoutInflater inflater = getLayoutInflater();
			ImageView photoView = (ImageView) inflater.inflate(
					R.layout.channel_topic_add_photo_item, photoContainer, false);
			photoContainer.addView(photoView);
			photoView.setTag(i);
			ImageLoader3.getInstance().displayImage("file://" + photoPaths.get(i), photoView,
					imageOptions, 8);
			photoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 位置取自 tag，删除后会被重新编号
					ImageView clickedView = (ImageView) v;
					// The tag is read at click time, not captured in the closure, because
					// deletions shift the tags of later thumbnails.
					int position = (Integer) v.getTag();
					showPhotoMenu(clickedView, position);
				}
			});
		}
		//最多上传9张
		if (photoPaths.size() == 9) {
			photoAddButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
        /*
         添加图片
         */
		if (id == R.id.photoAddBtn) {
			chooseImageSource();
		}
	}

	/**
	 * 删除
	 */
	void showPhotoMenu(final ImageView photoView, final int position) {
		//注意：这里传的参数是第二个了 ， 也就是当前的图片对象
		PopupMenuHelper menu = new PopupMenuHelper(this, photoView);
		menu.inflate(R.menu.menu_image_delete);
		menu.show();
		menu.setOnMenuItemClickListener(new PopupMenuHelper.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The container child and the list entry are removed at the same index so both
				// stay aligned.
				photoView.setVisibility(View.GONE);
				photoAddButton.setVisibility(View.VISIBLE);
				photoContainer.removeViewAt(position);
				photoPaths.remove(position);
				//重置图片顺序
				for (int i = position; i < photoContainer.getChildCount(); i++) {
					ImageView childPhoto = (ImageView) photoContainer.getChildAt(i).findViewById(R.id.photoTopic);
					childPhoto.setTag(((Integer) childPhoto.getTag()).intValue() - 1);
				}
				if (photoDeleted) {
					photoDeleted = false;
				}
				// Once the last photo is gone, the photo URL on the activity's topic field is
				// cleared.
				if (photoPaths.size() == 0) {
					topic.setPhotoUrl("");
				}
				return true;
			}
		});
	}

	private void chooseImageSource() {
		// Photos need external storage. A null temp directory aborts without a message.
		if (!FileUtils.isExternalStorageMounted()) {
			App.getInstance().showMessage(R.string.sdcard_null);
			return;
		}

		final File photoDir = ImageUtils.getTempImageDir();
		if (photoDir == null) {
			return;
		}

		CharSequence items[] = new CharSequence[2];
		items[0] = getText(R.string.dialog_take_photo);
		items[1] = getText(R.string.dialog_photo_album);

		StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this);
		builder.setTitle(R.string.dialog_choose_image).setItems(
				items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							PermissionManager.getInstance()
									.setPermissions(Manifest.permission.CAMERA)
									.requestPermissionsWithCallback(
											ChannelTopicAddActivity.this,
											new PermissionManager.PermissionCallback() {
												@Override
												public void onGranted() {
													// The file is named by the current time in
													// milliseconds and kept in the field so
													// onActivityResult can read its path.
													photoFile = new File(photoDir, System.currentTimeMillis()
															+ ".jpg");

													Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
													// The camera app writes the image to this URI built
													// from photoFile, rather than returning it in the
													// result data.
													photoIntent.putExtra(MediaStore.EXTRA_OUTPUT,
															UriUtils.getUriForFile(ChannelTopicAddActivity.this, photoFile));

													// startActivityForResult throws when no app handles
													// the capture intent; the message tells the user no
													// camera app was found.
													try {
														startActivityForResult(photoIntent, REQUEST_TAKE_PHOTO);
													} catch (Exception e) {
														//找不到可用的Camera应用
														App.getInstance().showMessage(R.string.toast_find_no_image_app);
													}
												}

												@Override
												public void onDenied() {
												}
											}
									);

						} else if (which == 1) {
							// Passes the nine-photo limit and the current paths to the album
							// chooser.
							ImageChooserIntents.startChooser(ChannelTopicAddActivity.this, 9, photoPaths, REQUEST_PICK_PHOTO);
						}
					}
				});
		builder.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results leave the photo list unchanged.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_TAKE_PHOTO:
				// Relies on photoFile having been set in onGranted or restored from the saved
				// state.
				addPhoto(photoFile.getAbsolutePath());
				break;
			case REQUEST_PICK_PHOTO:
				onPhotosPicked(data);
				break;
			default:
				break;
		}
	}

	/**
	 * 从相册添加照片
	 */
	private void onPhotosPicked(Intent data) {
		//拿到返回的图片地址
		photoPaths = ImageChooserIntents.getSelectedPaths(data);
		refreshPhotos();
	}

	public void addPhoto(String path) {
		photoPaths.add(path);
		// Marked pending so the shot is deleted if the screen closes without publishing.
		pendingFiles.add(path);
		refreshPhotos();
	}

	private View.OnClickListener publishListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the trimmed content is required; the title may be empty.
			title = titleEdit.getText().toString().trim();
			content = contentEdit.getText().toString().trim();
			if (content.equals("")) {
				App.getInstance().showMessage(R.string.topic_create_toast_content_empty);
				return;
			}
			// The login check comes after validation. The screen stays open, so the user's text is
			// kept.
			if (!App.getInstance().isLoggedIn()) {
				App.getInstance().redirectToLogin();
				return;
			}

			MobclickAgent.onEventValue(ChannelTopicAddActivity.this, "v20_topic_post", null, 1);
			// 准备 bean
			Topic topic = new Topic();
			topic.setChannelId(selectedChannelId);
			topic.setTitle(title);
			topic.setContent(content);
			topic.setUpdateTime(-1L);
			topic.setServerUser(PostQueue.buildCurrentUser());

			if (photoPaths != null && !photoPaths.isEmpty()) {
				String photoUrl = "";
				Iterator<String> iterator = photoPaths.iterator();
				while (iterator.hasNext()) {
					String path = iterator.next();
					photoUrl = photoUrl + "file://" + path + ";";
					pendingFiles.remove(path);
				}
				topic.setPhotoUrl(photoUrl.substring(0, photoUrl.length() - 1));
			}

			// The topic travels as JSON inside the queue entry, while the photo paths are passed
			// separately to the service.
			PostQueue postQueue = new PostQueue(selectedChannelId, PostQueue.TYPE_TOPIC, JSON.toJSONString(topic));
			PostQueueService.enqueue(getApplicationContext(), postQueue, photoPaths);

			Intent intent = new Intent();
			intent.putExtra("topic", (Parcelable) topic);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
