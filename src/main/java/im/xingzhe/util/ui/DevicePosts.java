/*
 * Builds lists of article links for a device details screen and inflates them into its layout.
 * defaultPosts and loadPosts produce Article lists, either from entries written in the code or,
 * for one device type, from a string-array resource that toArticles splits into groups of five.
 * bindPosts then turns the list into clickable rows: it shows or hides the section title and
 * container, loads each thumbnail through ImageLoader, and opens the article URL in WebActivity on
 * a tap. Article is a read-only holder shared by all these steps.
 */
package im.xingzhe.util.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备详情文章链接
 */

public class DevicePosts {

    /**
     * Returns a fresh one-element list each call, so callers may change it freely.
     */
    public static List<Article> defaultPosts() {
        List<Article> list = new ArrayList<>();

        list.add(new Article("「飞轮众测」麦步智能手表测评", "飞轮", "2016.3.24",
                "http://cdn.example/tuchuangupload/1494568158.jpg",
                "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=408204054&idx=2&sn=4d39b296161bf09841020285145ce823#rd"));

        return list;
    }

    /**
     * Maps a numeric device type to its article list; any type without a case returns an empty
     * list, which bindPosts treats as "hide the section".
     */
    public static List<Article> loadPosts(Context context, int deviceType) {

        List<Article> articleList = new ArrayList<Article>();

        switch (deviceType) {
            case 9:
                // This type reads its posts from a resource array instead of fixed entries, so its
                // articles can change without code edits.
                String[] posts = context.getResources().getStringArray(R.array.sprint_posts);

                // Replaces the empty list made above with the parsed one.
                articleList = toArticles(posts);
                break;
            case 12:
                articleList.add(new Article("「使用指南」百锐腾码表数据轻松导入~", "飞轮", "2016.7.11",
                        "http://cdn.example/tuchuangupload/1494566407.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=2656482259&idx=2&sn=dfc27f9c3834c78b74a81e18a7297b44#rd"));

                break;
            case 2:
                articleList.add(new Article("「测评报告」来，跟着我的节奏走！", "飞轮", "2016.12.7",
                        "http://cdn.example/tuchuangupload/1494565620.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=2656485049&idx=2&sn=7fc15c5e67598ef0882ba75739205591&chksm=84bc6ce8b3cbe5feb671b15cfae12b5efbf749bbd30d017a7dd61aa04af9b39a763b3e8ace5c#rd"));
                articleList.add(new Article("「阿远骑谈」今年过年减脂全靠TA啦！", "飞轮", "2017.1.18",
                        "http://cdn.example/tuchuangupload/1494565700.jpg",
                        "https://mp.weixin.qq.com/s/1wB9AxJHP-YcivJG4QMJJQ"));

                break;

            case 1:
                articleList.add(new Article("「用户测评」一件装备，证明你是骑行老司机！", "远山工作室", "2015.12.23",
                        "http://cdn.example/tuchuangupload/1494566888.jpg",
                        "https://mp.weixin.qq.com/s/z4nqArggBnMSeveJCxdzrw"));
                articleList.add(new Article("「测评体验」轻车行尽千山侧", "远山工作室", "2015.6.10",
                        "http://cdn.example/tuchuangupload/1494566898.jpg",
                        "https://mp.weixin.qq.com/s/LOdM9MJ0lzsISrk_8TKhvQ"));
                articleList.add(new Article("「天使评测」Nova 硬件诚意之作", "远山工作室", "2015.6.10",
                        "http://cdn.example/tuchuangupload/1494566911.jpg",
                        "https://mp.weixin.qq.com/s/2foHSIzcxjfAQ7x88iCJZw"));
                break;
            case 3:
                articleList.add(new Article("「科学骑行」为什么我选择心率带，而不选心率手环？", "飞轮", "2016.5.30",
                        "http://cdn.example/tuchuangupload/1494565875.jpg",
                        "https://mp.weixin.qq.com/s/mbV9lZGzJx_UzjRrlS7UqQ"));
                articleList.add(new Article("「阿远骑谈」十年老骑友告诉你，心率是科学骑行的基础！", "飞轮", "2016.4.28",
                        "http://cdn.example/tuchuangupload/1494565890.jpg",
                        "https://mp.weixin.qq.com/s/mAP3UG-n3h_4-8kFS28NMg"));
                articleList.add(new Article("「测评报告」飞轮蓝牙心率带与心脏的一天。", "飞轮", "2016.5.18",
                        "http://cdn.example/tuchuangupload/1494565903.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=2656480405&idx=2&sn=2f280f96766c573b022999a2cc6f2726#rd"));
                break;
            case 6:
                articleList.add(new Article("「见证“鳍”迹」飞轮“鳍”智能骑行伴侣试用。", "飞轮", "2016.7.13",
                        "http://cdn.example/tuchuangupload/1494565482.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=2656482311&idx=1&sn=ef731ca3ea61facc942c6b71ded5ff41#rd"));
                articleList.add(new Article("「飞轮新品」鳍，除了失望还有什么？", "飞轮", "2016.7.5",
                        "http://cdn.example/tuchuangupload/1494565504.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=2656482039&idx=1&sn=cb7747a01899861da975c861d299e3f6#rd"));

                articleList.add(new Article("「先手攻略」飞轮骑行台模式初体验！", "飞轮", "2016.10.27",
                        "http://cdn.example/tuchuangupload/1494565526.jpg",
                        "https://mp.weixin.qq.com/s/DY5AWF1nor_btxpEF9veaw"));

                break;
            case 5:
                articleList.add(new Article("「用户测评」飞轮蓝牙表头试用，这是一篇有毒的魔性测评！", "飞轮", "2016.3.23",
                        "http://cdn.example/tuchuangupload/1494566117.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=408140001&idx=2&sn=f0ba07f27284dce193d21102b987baed#rd"));
                articleList.add(new Article("「用户测评」骑行中的乐趣，丈量路过的轨迹。", "飞轮", "2016.3.18",
                        "http://cdn.example/tuchuangupload/1494566129.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=407860052&idx=2&sn=23587baf5c1d73ff6f69f20c538c87f4#rd"));
                articleList.add(new Article("「用户测评」解放您的手机，飞轮蓝牙表头骑行者的最佳伴侣！", "飞轮", "2016.3.15",
                        "http://cdn.example/tuchuangupload/1494566150.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=407691061&idx=2&sn=02077987a86cd33a0738a0a28a817af4#rd"));
                break;

            case 11:
                articleList.add(new Article("「用户评测」智能与颜值并存", "飞轮", "2017.08.02",
                        "http://static.example/tuchuangupload/1504084425.png",
                        "http://www.example/news/1733/"));
                break;
            // Same three entries as type 3, built as new Article objects.
            case 16:
                articleList.add(new Article("「科学骑行」为什么我选择心率带，而不选心率手环？", "飞轮", "2016.5.30",
                        "http://cdn.example/tuchuangupload/1494565875.jpg",
                        "https://mp.weixin.qq.com/s/mbV9lZGzJx_UzjRrlS7UqQ"));
                articleList.add(new Article("「阿远骑谈」十年老骑友告诉你，心率是科学骑行的基础！", "飞轮", "2016.4.28",
                        "http://cdn.example/tuchuangupload/1494565890.jpg",
                        "https://mp.weixin.qq.com/s/mAP3UG-n3h_4-8kFS28NMg"));
                articleList.add(new Article("「测评报告」飞轮蓝牙心率带与心脏的一天。", "飞轮", "2016.5.18",
                        "http://cdn.example/tuchuangupload/1494565903.jpg",
                        "https://mp.weixin.qq.com/s?__biz=MzA3MjQyNzMyNg==&mid=2656480405&idx=2&sn=2f280f96766c573b022999a2cc6f2726#rd"));
                break;
        }

        return articleList;
    }

    /**
     * Reads the array in groups of five entries, in the order title, category, date, image URL,
     * link URL. Example: 10 entries give 2 articles from indices 0-4 and 5-9. An empty array gives
     * an empty list. A length that is not a multiple of five throws ArrayIndexOutOfBoundsException
     * on the last group.
     */
    public static List<Article> toArticles(String[] posts) {
        String title;
        String category;
        String date;
        String imgUrl;
        String url;
        List<Article> articleList = new ArrayList<Article>();
        for (int i = 0 ; i < posts.length; i += 5) {
            title = posts[i];
            category = posts[i + 1];
            date = posts[i + 2];
            imgUrl = posts[i + 3];
            url = posts[i + 4];
            Article article = new Article(title, category, date, imgUrl, url);
            articleList.add(article);
        }
        return articleList;
    }

    /**
     * 绑定文章数据到布局中
     * @param articles
     * @param contentView
     */
    public static void bindPosts(List<Article> articles, final View contentView) {
        // ImageLoader has not been init yet!
        if (ImageLoader.getInstance()==null || !ImageLoader.getInstance().isInited())
            return;

        // Both views must exist in contentView; the container is cast to ViewGroup and receives
        // the inflated rows.
        View titleView = contentView.findViewById(R.id.ct_buy_raiders_title);
        final ViewGroup parent = (ViewGroup) contentView.findViewById(R.id.ct_device_posts);
        final Context context = contentView.getContext();

        // A null or empty list hides both the title and the container and adds nothing.
        if (articles == null || articles.isEmpty()) {
            titleView.setVisibility(View.GONE);
            parent.setVisibility(View.GONE);
            return;
        }

        titleView.setVisibility(View.VISIBLE);
        parent.setVisibility(View.VISIBLE);

        // One placeholder drawable serves for an empty URL, a failed load and the loading state.
        Drawable defaultDrew = ContextCompat.getDrawable(context, R.drawable.ic_default_news_img);

        // Counts rows so the divider can be left off the last one.
        int pos = 0;
        // Options are built once and shared by every row; images are cached in memory and on disk.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultDrew)
                .showImageOnFail(defaultDrew)
                .showImageOnLoading(defaultDrew)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .build();
        // Each article inflates its own row and appends it after any children the container
        // already holds.
        for (final Article article : articles) {
            View postView = LayoutInflater.from(context)
                    .inflate(R.layout.item_device_posts, parent, false);
            ImageView imageView = (ImageView)postView.findViewById(R.id.iv_device_img);
            TextView textTile = (TextView)postView.findViewById(R.id.tv_device_title);
            TextView textSubtitle = (TextView)postView.findViewById(R.id.tv_device_subtitle);
            TextView textDate = (TextView)postView.findViewById(R.id.tv_device_time);
            View divider = postView.findViewById(R.id.line_divider);

            // The divider is shown on every row but the last. Example with 3 articles: pos 0 and 1
            // show it, pos 2 hides it.
            if (pos++ < articles.size() - 1) {
                divider.setVisibility(View.VISIBLE);
            } else {
                divider.setVisibility(View.GONE);
            }

            // Starts the thumbnail load; the text fields are filled right away, without waiting
            // for the image.
            ImageLoader.getInstance().displayImage(article.getImageUrl(), imageView, options);
            textTile.setText(article.getTitle());
            textSubtitle.setText(article.getCategory());
            textDate.setText(article.getDate());

            // Rows take the container's full width and their own content height.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            parent.addView(postView, lp);

            // Copied into a final local so the anonymous listener can capture it.
            final String articleUrl = article.getUrl();
            postView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Takes the context from the clicked view, so the listener does not rely on
                    // the captured outer context.
                    Context context = v.getContext();
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("web_url", articleUrl);
                    context.startActivity(intent);
                    // Records one analytics event per tap after the page is launched.
                    MobclickAgent.onEventValue(context, "v20_my_device_article", null, 1);
                }
            });
        }
    }

    /**
     * Immutable record of one article. The constructor is package-private, so instances come from
     * this package, such as the factory methods above.
     */
    public static class Article {
        private String title;
        private String category;
        private String date;
        private String imageUrl;
        private String url;

        /**
         * Parameter order matches the five-entry grouping read by toArticles.
         */
        Article(String title, String category, String date, String imgUrl, String url) {
            this.title = title;
            this.category = category;
            this.date = date;
            this.imageUrl = imgUrl;
            this.url = url;
        }
        public String getTitle() {
            return title;
        }
        public String getCategory() {
            return category;
        }
        public String getDate() {
            return date;
        }
        public String getImageUrl() {
            return imageUrl;
        }
        public String getUrl() {
            return url;
        }
    }
}
