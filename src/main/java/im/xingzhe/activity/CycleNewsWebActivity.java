/*
 * Shows a news article in the web screen with a bottom bar for comments, likes, sharing and an
 * optional buy guide. onCreate reads the article id from the intent and asks a NewsPresenter for
 * the article. Results come back through the NewsView callbacks showNews and setNewsRefreshing,
 * which fill the bar. The liked and likePending flags, shared by onClick and setNewsRefreshing,
 * block repeated like requests.
 */
package im.xingzhe.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.json.News;
import im.xingzhe.mvp.presetner.NewsPresenter;
import im.xingzhe.mvp.presetner.compare.SelectionPresenter;
import im.xingzhe.mvp.view.compare.NewsView;
import im.xingzhe.util.ui.ActivityLaunchUtil;

import java.util.Locale;

public class CycleNewsWebActivity extends WebActivity implements View.OnClickListener, NewsView {

    private SelectionPresenter presenter;

    private TextView commentCountView;
    private TextView likeCountView;
    private ViewGroup commentGroup;
    private ViewGroup buyButton;
    private TextView guideDescView;

    private long newsId;
    private News news;

    private boolean liked;
    /**
     * Set when a like request is sent and cleared by setNewsRefreshing whatever the outcome; while
     * it is set, like taps are ignored.
     */
    private boolean likePending;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = new NewsPresenter(this);
        commentGroup = (ViewGroup) findViewById(R.id.comment_group);
        commentCountView = (TextView) findViewById(R.id.comment_count);
        likeCountView = (TextView) findViewById(R.id.like_count);
        guideDescView = (TextView) findViewById(R.id.guide_desc);
        buyButton = (ViewGroup) findViewById(R.id.buy_btn);
        buyButton.setOnClickListener(this);

        // Read as an int extra with -1 as the default, so a missing id gives -1. Zero or negative
        // ids show a parameter error and load nothing.
        newsId = getIntent().getIntExtra("news_id", -1);
        if (newsId > 0) {
            presenter.onSelect(newsId);
        } else {
            showToastRes(R.string.params_error);
        }
    }

    @Override
    protected void updateBackButton(boolean canGoBack, Drawable icon) {
        // Always passes false and no icon, whatever the history state.
        super.updateBackButton(false, null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_cycle_news_detail;
    }

    @Override
    protected void onShareCompleted(int shareType) {
        super.onShareCompleted(shareType);
        String traceId = ModuleTracker.getTraceId(getIntent());
        // An id of zero or less is logged as an empty string.
        ModuleTracker.logShareWithTrace(shareType, ModuleTracker.forNews(), traceId, newsId > 0 ? String.valueOf(newsId) : "");
    }

    @Override
    public void showNews(News news) {
        this.news = news;

        boolean allowComment = news.getAllowComment() != 0;
        boolean allowGuide = news.getAllowGuide() != 0;


        // The bar shows when either flag is set, but the buy button only when guides are allowed.
        // With both flags off, the whole bar is hidden.
        if (allowComment || allowGuide) {
            if (allowGuide) {
                commentGroup.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.VISIBLE);
            } else {
                commentGroup.setVisibility(View.VISIBLE);
                buyButton.setVisibility(View.GONE);
            }

        } else {
            commentGroup.setVisibility(View.GONE);
        }
        commentCountView.setText(String.valueOf(news.getCommentCount()));
        likeCountView.setText(String.valueOf(news.getLikeCount()));
        guideDescView.setText(news.getGuideContent());
        // The guide text is hidden when it is null or empty.
        guideDescView.setVisibility(TextUtils.isEmpty(news.getGuideContent()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setNewsRefreshing(boolean isLiked) {
        if (isLiked) {
            this.liked = true;
            if (news != null) {
                int likeCount = news.getLikeCount();
                // Shows the stored count plus one because the news object itself is not updated,
                // so 41 becomes 42.
                likeCountView.setText(String.valueOf(likeCount + 1));
            }
            likeCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.btn_rect_like,
                    0, 0, 0);
        }
        likePending = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.destroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.comment_btn) {
            // Locale.ENGLISH keeps the id in ASCII digits whatever the device locale.
            String commentPage = String.format(Locale.ENGLISH, "http://www.cyclingsite.example/news_comment/?news_id=%d", newsId);
            IntentJumper.openWebPage(this, commentPage, null);
        } else if (id == R.id.buy_btn) {
            if (news != null) {
                IntentJumper.openWebPage(this, news.getGuideLink(), null);
            }
        } else if (id == R.id.share_btn) {
            onShareClicked();
        } else if (id == R.id.like_btn) {
            if (liked) {
                showToastRes(R.string.toast_already_liked);
            } else {
                if (likePending) {
                    // A tap is ignored while a like request is still pending.
                    return;
                }
                likePending = true;
                presenter.onDeselect(newsId);
                ActivityLaunchUtil.showLikeBubble(view);
            }
        }
    }
}
