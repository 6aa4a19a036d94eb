/*
 * Renders a chat message whose "article" attribute holds a JSON array as one card. The first entry
 * fills the large title and cover image, and each later entry becomes a small row with its own
 * title and icon. loadArticles depends on the views looked up in onFindViewById. Tapping the cover
 * area or a row opens that article in a web page screen. Sent messages reflect their send status,
 * and received one-to-one messages are acknowledged as read.
 */
package im.xingzhe.chat.widget;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.easeui.utils.EaseUserUtils;
import com.easemob.easeui.widget.chatrow.EaseChatRow;
import com.easemob.exceptions.EaseMobException;

import im.xingzhe.R;
import im.xingzhe.activity.WebDisplayActivity;
import im.xingzhe.chat.domain.ArticleInfo;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRowArticle extends EaseChatRow {

    /**
     * The first three views show the lead article; subContentLayout holds one inflated row for
     * each further article.
     */
    protected RelativeLayout mainItemLayout;
    protected TextView titleView;
    protected ImageView imageView;
    protected LinearLayout subContentLayout;

    public ChatRowArticle(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
	}

	@Override
    protected void onInflatView() {
		inflater.inflate(R.layout.chat_row_received_article_main, this);
	}

	@Override
    protected void onFindViewById() {
        mainItemLayout = (RelativeLayout) findViewById(R.id.main_item_layout);
        titleView = (TextView) findViewById(R.id.title_view);
        imageView = (ImageView) findViewById(R.id.image_view);
        subContentLayout = (LinearLayout) findViewById(R.id.sub_content_layout);

        // 设置封面图片的尺寸为 2:1
        int width = AppSettings.getInstance().getDisplayWidth();
        // The width is the display width minus 48dp of margins, and the height is half of that. At
        // 1080 px and density 3 this gives 1080 - 144 = 936 wide and 468 high. A stored width of
        // zero or less keeps the layout's own size.
        if (width > 0) {
            width = width - DensityUtil2.dpToPx(48.0F);
            int height = width / 2;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            imageView.setLayoutParams(layoutParams);
        }
	}
	
	@Override
    protected void onSetUpView() {
        loadArticles();

        // The spinner shows for CREATE and INPROGRESS, the failure icon shows only for FAIL, and
        // both are hidden for SUCCESS.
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
            // The ack is sent once per one-to-one message. isAcked is set only after the ack
            // succeeds, so a later bind skips it, while a thrown error leaves the flag false and
            // the next bind tries again.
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
     * Old sub rows are cleared first, or a rebind would stack rows from earlier calls. A null
     * array or any parse error stops binding; entries already bound stay, and so do the previous
     * title and cover.
     */
    protected void loadArticles() {
        subContentLayout.removeAllViews();

        JSONArray articleJsonArray;
        try {
            articleJsonArray = message.getJSONArrayAttribute("article");
            if (articleJsonArray != null) {
                for (int i=0;i<articleJsonArray.length();i++) {
                    JSONObject articleJsonObj = articleJsonArray.getJSONObject(i);
                    // Each listener captures its own ArticleInfo, so a tap opens the entry that
                    // was tapped, not the last one parsed.
                    final ArticleInfo articleInfo = new ArticleInfo(articleJsonObj);
                    // For a three-entry array, entry 0 fills the cover and entries 1 and 2 become
                    // two sub rows.
                    if (i == 0) {
                        titleView.setText(articleInfo.getTitle());
                        ImageLoader3.getInstance().display(articleInfo.getImageUrl(), imageView, ImageLoader3.DEFAULT_OPTIONS,
                                7);
                        mainItemLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openArticle(articleInfo);
                            }
                        });
                    } else {
                        View itemView = inflater.inflate(R.layout.chat_row_received_article_sub, null);
                        subContentLayout.addView(itemView);

                        TextView subTitleView = (TextView) itemView.findViewById(R.id.title_view);
                        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon_view);
                        subTitleView.setText(articleInfo.getTitle());
                        ImageLoader3.getInstance().display(articleInfo.getImageUrl(), iconView, ImageLoader3.DEFAULT_OPTIONS,
                                7);
                        itemView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openArticle(articleInfo);
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onUpdateView() {
        // Updates are shown by having the adapter redraw the list.
        adapter.notifyDataSetChanged();
    }

    /**
     * Taps are handled instead by the listeners set in loadArticles.
     */
    @Override
    protected void onBubbleClick() {
        // ignore it
    }

    /**
     * The screen title is the sender's nickname. The article's title, URL, image and content are
     * passed as the web page and share extras.
     */
    private void openArticle(ArticleInfo articleInfo) {
        Intent intent = new Intent(context, WebDisplayActivity.class);
        intent.putExtra("title", EaseUserUtils.getUserNick(message.getFrom()));
        intent.putExtra("web_title", articleInfo.getTitle());
        intent.putExtra("web_url", articleInfo.getUrl());
        intent.putExtra("share_icon_url", articleInfo.getImageUrl());
        intent.putExtra("share_content", articleInfo.getContent());
        context.startActivity(intent);
    }
}
