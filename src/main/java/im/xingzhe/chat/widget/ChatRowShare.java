/*
 * Shows a shared item as an image message, with the preview size and the tap target chosen by the
 * share_type attribute. Type 1 is a workout, 2 a lushu, 3 an event and 4 a club; any other value
 * does nothing on tap. The preview comes from the image body through loadThumbnail, which checks a
 * shared in-memory cache, decodes on a background task on a miss and caches the result. Received
 * messages still downloading attach a receive callback instead. Sent messages load from their
 * local file and then pass to the inherited send handling.
 */
package im.xingzhe.chat.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.easeui.model.EaseImageCache;
import com.easemob.easeui.utils.EaseCommonUtils;
import com.easemob.easeui.utils.EaseImageUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRowFile;
import com.easemob.util.DensityUtil;

import im.xingzhe.R;
import im.xingzhe.activity.ClubDetailActivity;
import im.xingzhe.activity.EventDetailActivity;
import im.xingzhe.activity.map.RouteDetailMapActivity;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.WorkoutOther;
import im.xingzhe.view.ProgressDialogHelper;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.File;

public class ChatRowShare extends EaseChatRowFile {

	protected ImageView imageView;
	/**
	 * This field is reassigned on every onSetUpView, and the cast requires the message body to be
	 * an image body.
	 */
	protected ImageMessageBody messageBody;
    private ProgressDialogHelper loadingDialog;

	public ChatRowShare(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
    protected void onInflatView() {
        inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.chat_row_received_share : R.layout.chat_row_sent_share, this);
	}

	@Override
    protected void onFindViewById() {
        // percentageView belongs to the inherited file row and must be found here, because
        // onSetUpView hides it for finished received messages.
        percentageView = (TextView) findViewById(R.id.percentage);
        imageView = (ImageView) findViewById(R.id.image);
	}

	@Override
    protected void onSetUpView() {
        // Types 1 and 2 get a 220x126dp preview, and types 3 and 4 a 220x56dp one. Any other
        // value, including the default 0, keeps the layout's size.
        int shareType = message.getIntAttribute("share_type", 0);
        switch (shareType) {
            case 1:
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 220.0F), DensityUtil.dip2px(context, 126.0F)));
                break;
            case 2:
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 220.0F), DensityUtil.dip2px(context, 126.0F)));
                break;
            case 3:
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 220.0F), DensityUtil.dip2px(context, 56.0F)));
                break;
            case 4:
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(DensityUtil.dip2px(context, 220.0F), DensityUtil.dip2px(context, 56.0F)));
                break;
        }

		messageBody = (ImageMessageBody) message.getBody();
		// 接收方向的消息
		if (message.direct == EMMessage.Direct.RECEIVE) {
			// While the message is downloading, the default image shows and the receive callback
			// reports progress. Otherwise the progress views are hidden, and a thumbnail loads
			// only when a local path exists.
			if (message.status == EMMessage.Status.INPROGRESS) {
                imageView.setImageResource(R.drawable.ease_default_image);
				setMessageReceiveCallback();
			} else {
                progressBar.setVisibility(View.GONE);
                percentageView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.ease_default_image);
				if (messageBody.getLocalUrl() != null) {
					String remoteDir = EaseImageUtils.getImagePath(messageBody.getRemoteUrl());
					loadThumbnail(EaseImageUtils.getThumbnailImagePath(messageBody.getThumbnailUrl()), imageView, remoteDir, message);
				}
			}
			return;
		}

		// 发送的消息
		String filePath = messageBody.getLocalUrl();
		// The thumbnail path comes from the local file, and that file is also the fallback decoded
		// when no thumbnail file exists yet.
		if (filePath != null) {
			loadThumbnail(EaseImageUtils.getThumbnailImagePath(filePath), imageView, filePath, message);
		}
        handleSendMessage();
	}

	@Override
    protected void onUpdateView() {
        super.onUpdateView();
	}

	@Override
    protected void onBubbleClick() {
        int shareType = message.getIntAttribute("share_type", 0);
        switch (shareType) {
            case 1:
                openWorkoutDetail();
                break;
            case 2:
                openLushu();
                break;
            case 3:
                openEvent();
                break;
            case 4:
                openClub();
                break;
        }
	}

    private void openWorkoutDetail() {
        // The id is read as an int and widened to long; a missing attribute gives 0.
        long workoutId = message.getIntAttribute("share_workout_id", 0);

        WorkoutOther workoutOther = new WorkoutOther();
        workoutOther.setServerId(workoutId);
        WorkoutDetailActivity.start(context, workoutOther);
    }

    private void openLushu() {
        long lushuServerId = message.getIntAttribute("share_lushu_id", 0);
        // A lushu stored locally opens on the route detail map by its local database id. Otherwise
        // the user is asked to download it, and the server id and the uuid attribute are passed
        // along.
        Lushu lushu = Lushu.getByServerId(lushuServerId);
        if (lushu == null) {
            String lushuUUID = message.getStringAttribute("share_lushu_uuid", null);
            showDownloadPrompt(lushuServerId, lushuUUID);
        } else {
            Intent intent = new Intent(context, RouteDetailMapActivity.class);
            intent.putExtra("lushu_id", lushu.getId());
            context.startActivity(intent);
        }
    }

    private void openEvent() {
        long eventId = message.getIntAttribute("share_event_id", 0);
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("event_id", eventId);
        context.startActivity(intent);
    }

    private void openClub() {
        long clubId = message.getIntAttribute("share_club_id", 0);
        Intent intent = new Intent(context, ClubDetailActivity.class);
        intent.putExtra("club_id", clubId);
        context.startActivity(intent);
    }

    /**
     * Cancel only closes the dialog; only the download button passes both ids on.
     */
    private void showDownloadPrompt(final long lushuServerId, final String lushuUUID) {
        new StyledAlertDialogBuilder(context)
            .setMessage("需要先下载路书，是否下载？")
            .setNegativeButton("取消", null)
            .setPositiveButton("下载", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    downloadLushu(lushuServerId, lushuUUID);
                }
            })
            .show();
    }

    private void downloadLushu(long lushuServerId, String lushuUUID) {
    }

	/**
	 * The cache key is localDir, so a decoded preview is reused by any later bind of the same
	 * thumbnail path. The method returns true in every case, whether or not an image was found.
	 */
	protected boolean loadThumbnail(final String localDir, final ImageView imageView, final String remoteDir, final EMMessage message) {
		Bitmap bitmap = EaseImageCache.getInstance().get(localDir);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			new AsyncTask<Object, Void, Bitmap>(){

				@Override
				protected Bitmap doInBackground(Object... args) {
					// Prefers the thumbnail file and falls back to the original only for sent
					// messages, decoding against a 280dp width and height. A received message with
					// no thumbnail file yields null.
					if (new File(localDir).exists()) {
						return EaseImageUtils.decodeScaleImage(localDir, DensityUtil.dip2px(context, 280.0F), DensityUtil.dip2px(context, 280.0F));
					} else {
						if (message.direct == EMMessage.Direct.SEND) {
							return EaseImageUtils.decodeScaleImage(remoteDir, DensityUtil.dip2px(context, 280.0F), DensityUtil.dip2px(context, 280.0F));
						} else {
							return null;
						}
					}
				}
				@Override
				protected void onPostExecute(Bitmap image) {
					// onPostExecute runs on the main thread, so the view and the cache are updated
					// here. A null result on a FAIL message starts a fetch of that message on a
					// new thread, but only while the network is connected. The view keeps the
					// default image meanwhile.
					if (image != null) {
						imageView.setImageBitmap(image);
						EaseImageCache.getInstance().put(localDir, image);
					} else {
						if(message.status == EMMessage.Status.FAIL){
							if (EaseCommonUtils.isNetWorkConnected(context)) {
								new Thread(new Runnable() {
									@Override
									public void run() {
										EMChatManager.getInstance().asyncFetchMessage(message);
									}
								}).start();
							}
						}

					}
				}
			}.execute();

		}
		return true;
	}

    /**
     * Creates the helper on the first call, then posts the text update so it runs on the UI
     * thread. Errors from the helper are printed and dropped.
     */
    private void showLoadingDialog(final String text) {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialogHelper(context);
        }
        post(new Runnable() {
            @Override
            public void run() {
                try {
                    loadingDialog.setMessage(text);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * This is posted to the same queue, so a dismiss called after a show runs after it. If no
     * helper exists yet, it does nothing.
     */
    private void dismissLoadingDialog() {
        post(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null) {
                    try {
                        loadingDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
