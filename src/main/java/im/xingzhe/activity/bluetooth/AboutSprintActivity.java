/*
 * Shows a product page with a buy button and a list of article rows. onCreate inflates the layout.
 * addPosts then loads articles from DevicePosts and inflates one row per article into the
 * ct_sprint_posts container. Each row and the buy button open WebActivity with a "web_url" extra,
 * then log an analytics event with value 1.
 */
package im.xingzhe.activity.bluetooth;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.mvp.view.activity.BaseViewActivity;
import im.xingzhe.util.ui.DevicePosts;

import java.util.List;

public class AboutSprintActivity extends BaseViewActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_sprint);

        initToolbar(true);
        setTitle(R.string.device_sprint_home_grid_about_sprint);
        Button btnBuyNow = (Button)findViewById(R.id.btn_buy_now);
        ViewGroup parent = (ViewGroup)findViewById(R.id.ct_sprint_posts);
        // addPosts returns early when no articles come back, so the container stays empty and only
        // the buy button works.
        addPosts(parent);
        btnBuyNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTaobaoPage();
            }
        });
    }

    private void addPosts(ViewGroup parent) {
        List<DevicePosts.Article> articles = DevicePosts.loadPosts(this, 9);
        if (articles == null || articles.isEmpty()) {
            return;
        }
        // One drawable is the placeholder for an empty URL, a failed load and the loading state.
        // Images are cached in memory and on disk, so rows shown again do not fetch them again.
        Drawable defaultDrawable = ContextCompat.getDrawable(this, R.drawable.ic_default_news_img);
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultDrawable)
                .showImageOnFail(defaultDrawable)
                .showImageOnLoading(defaultDrawable)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // i counts rows so that the divider can be hidden on the last one. With three articles,
        // rows 0 and 1 show it and row 2, where i equals size minus 1, hides it.
        int i = 0;
        for (final DevicePosts.Article article : articles) {
            LayoutInflater inflater = LayoutInflater.from(this);
            // The row is inflated against the parent but not attached, so its layout params
            // resolve against the container. It is added explicitly below at full width and
            // wrap-content height.
            View itemView = inflater.inflate(R.layout.item_device_posts, parent, false);
            ImageView ivImg = (ImageView)itemView.findViewById(R.id.iv_device_img);
            TextView tvTitle = (TextView)itemView.findViewById(R.id.tv_device_title);
            TextView tvCategory = (TextView)itemView.findViewById(R.id.tv_device_subtitle);
            TextView tvDate = (TextView)itemView.findViewById(R.id.tv_device_time);
            View divider = itemView.findViewById(R.id.line_divider);
            divider.setVisibility((i < articles.size() - 1)? View.VISIBLE : View.GONE);
            i++;
            ImageLoader.getInstance().displayImage(article.getImageUrl(), ivImg, options);
            tvTitle.setText(article.getTitle());
            tvCategory.setText(article.getCategory());
            tvDate.setText(article.getDate());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            parent.addView(itemView, params);
            // The URL is copied into a final local so each row's listener opens its own article,
            // not the last one in the loop.
            final String url = article.getUrl();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Context context = view.getContext();
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("web_url", url);
                    context.startActivity(intent);
                    MobclickAgent.onEventValue(context, "v20_my_device_article", null, 1);
                }
            });
        }
    }

    /**
     * Opens the fixed shop link inside the in-app WebActivity, then logs a purchase-button event
     * on the application context.
     */
    private void openTaobaoPage() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("web_url", "https://shop.example/item.htm?id=1000000001");
        startActivity(intent);
        MobclickAgent.onEventValue(this.getApplicationContext(), "v20_my_device_taobao", null, 1);
    }

}
