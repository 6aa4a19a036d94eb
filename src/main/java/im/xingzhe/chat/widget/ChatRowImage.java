/*
 * Shows a picture message whose image is named by a "url" attribute rather than by an image body.
 * Sent pictures are decoded from a local cache file derived from that attribute and scaled down.
 * Received pictures load as a remote thumbnail through the shared image loader. A tap gathers, in
 * order, the url of each matching message in the conversation and opens a photo viewer at the
 * tapped one.
 */
package im.xingzhe.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.exceptions.EaseMobException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import im.xingzhe.R;
import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.BitmapUtils;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageLoader3;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示图片消息
 */
public class ChatRowImage extends EaseChatRow {

    protected ImageView imageView;

	public ChatRowImage(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
	}

	@Override
    protected void onInflatView() {
		inflater.inflate(message.direct == EMMessage.Direct.RECEIVE ? R.layout.ease_row_received_picture
				: R.layout.ease_row_sent_picture, this);
	}

	@Override
    protected void onFindViewById() {
		imageView = (ImageView) findViewById(R.id.image);
	}

	@Override
    protected void onSetUpView() {
        loadImage();

        // Sent rows show a spinner while creating or sending and the failure icon on FAIL.
        // Received one-to-one rows send a read ack once, and a later bind tries again if the ack
        // throws.
        if (message.direct == EMMessage.Direct.SEND) {
			setMessageSendCallback();
		    switch (message.status) {
    			case CREATE:
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
    				break;
    			case SUCCESS: // 发送成功
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.GONE);
    				break;
    			case FAIL: // 发送失败
                    progressBar.setVisibility(View.GONE);
                    statusView.setVisibility(View.VISIBLE);
    				break;
    			case INPROGRESS: // 发送中
                    progressBar.setVisibility(View.VISIBLE);
                    statusView.setVisibility(View.GONE);
    				break;
    			default:
    				break;
		    }
		} else {
		    if (!message.isAcked() && message.getChatType() == EMMessage.ChatType.Chat) {
                try {
                    EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
                    message.isAcked = true;
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
		    }
		}
	}

	/**
	 * Without a url attribute nothing is set, and the image view keeps what it already showed.
	 */
	protected void loadImage() {
        String imagePath = message.getStringAttribute("url", null);
        if (imagePath == null) {
            return;
        }

        if (message.direct == EMMessage.Direct.SEND) {
            // The file exists only if the picture was cached under its flattened name. A missing
            // or undecodable file shows the default image instead. A decoded bitmap is scaled
            // against a 160dp size before display.
            Bitmap localBitmap = BitmapFactory.decodeFile(getLocalImagePath(imagePath));
            if (localBitmap != null) {
                // 发出去的图片需要做压缩处理
                Bitmap thumbnailBitmap = BitmapUtils.scaleBitmap(localBitmap, DensityUtil2.dpToPx(160.0F));
                imageView.setImageBitmap(thumbnailBitmap);
            } else {
                imageView.setImageResource(R.drawable.ease_default_image);
            }
        } else {
            // The default image covers loading, an empty address and failure. Caching in memory
            // and on disk avoids refetching when the row is bound again.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ease_default_image)
                    .showImageForEmptyUri(R.drawable.ease_default_image)
                    .showImageOnFail(R.drawable.ease_default_image)
                    .cacheInMemory(true)
                    .cacheOnDisk(true)
                    .build();
            // The viewer opened in onBubbleClick uses the same host and path without the suffix,
            // so the thumbnail and the full picture share one path.
            String thumbUrl = "http://static.chatphotos.example/" + imagePath + "!chatImageThumb";
            ImageLoader3.getInstance().display(thumbUrl, imageView, options, 8);
        }
	}

    @Override
    protected void onUpdateView() {
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onBubbleClick() {
        // In a one-to-one chat the conversation is keyed by the sender of a received message.
        // Otherwise it is keyed by the recipient, the peer or the group.
        String senderId = message.getChatType() == EMMessage.ChatType.Chat && message.direct == EMMessage.Direct.RECEIVE ? message.getFrom(): message.getTo();
        EMConversation conversation = EMChatManager.getInstance().getConversation(senderId);
        List<EMMessage> allMessages = conversation.getAllMessages();

        List<String> photoUrls = new ArrayList<String>();
        // curItemIndex counts the URLs added so far, which gives the tapped message's position in
        // photoUrls. Take messages A, B and C, where B has no url and C is tapped: A gets index 0,
        // B is skipped, and C is found at 1. If the tapped message is never found, curIndex stays
        // 0.
        int curIndex = 0, curItemIndex = 0;
        for (EMMessage item : allMessages) {
            // Only text messages with msg_type 101 are treated as pictures; all other messages are
            // ignored.
            if (item.getType() == EMMessage.Type.TXT && item.getIntAttribute("msg_type", 0) == 101) {
                String photoUrl = item.getStringAttribute("url", null);
                // This check runs before the null-url test, so a tapped message without a url
                // points at the next picture that gets added.
                if (item.getMsgId().equals(message.getMsgId())) {
                    curIndex = curItemIndex;
                }
                if (photoUrl != null) {
                    photoUrls.add("http://static.chatphotos.example/" + photoUrl);
                    curItemIndex++;
                }
            }
        }

        String[] urls = photoUrls.toArray(new String[photoUrls.size()]);
        if (urls != null && urls.length > 0) {
            Intent intent = new Intent(context, PhotoViewerActivity.class);
            intent.putExtra("cur_index", curIndex);
            intent.putExtra("photo_url_array", urls);
            context.startActivity(intent);
        }
    }

    /**
     * Flattens the remote path into one file name under the external chat/cache/ directory;
     * a/b/c.jpg becomes a.b.c.jpg there.
     */
    private String getLocalImagePath(String remoteImagePath) {
        String cacheImagePath = FileUtils.buildExternalDirectoryPath(new String[]{"chat/cache/"})
                + remoteImagePath.replaceAll("/", ".");
        BikeLogger.logVerbose("dev", "getLocalImagePath, cacheImagePath = " + cacheImagePath);
        return cacheImagePath;
    }

}
