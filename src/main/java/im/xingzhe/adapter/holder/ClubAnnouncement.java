/*
 * Holder for club announcement posts, reported as type 0. It adds its own layout with text and
 * images to the shared card. bind runs the shared binding first, then turns links to the app's
 * site into spans that open the in-app web activity, and then chooses between a photo wall and a
 * single image from the post's semicolon-separated picture URLs. Links to any other host are left
 * as plain text.
 */
package im.xingzhe.adapter.holder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.adapter.ClubNewsAdapter2;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.NewsText;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.regex.Matcher;

public class ClubAnnouncement extends ImagesNews {

    public ClubAnnouncement(Context context, ViewGroup group, ClubNewsAdapter2.ClubNewsListener listener) {
        super(context, group, listener);
    }

    @InjectView(R.id.tv_announcement_content)
    TextView announcementTextView;

    @InjectView(R.id.ct_news_img)
    ViewGroup newsImages;

    @Override
    int getLayoutRes() {
        return R.layout.item_club_announcement_news;
    }

    @Override
    int getType() {
        return 0;
    }

    @Override
    public void bind(ClubNews news, int position) {
        super.bind(news, position);
        // The content is cast to NewsText, so an announcement with another content type throws
        // ClassCastException.
        NewsText text = (NewsText) news.getContent();
        linkifyWebUrls(announcementTextView, text.getContent());
        String urls = news.getPicUrl();
        String[] images = null;
        if (!TextSpanUtils.isEmptyOrNull(urls)) {
            images = urls.split(";");
        }
        // The image container is hidden and the inherited image helpers are called on every bind.
        // A recycled holder only shows images when this post has some. More than one URL goes to
        // bindPhotoWall, so "a;b" uses the wall, and exactly one goes to bindSingleImage.
        newsImages.setVisibility(View.GONE);
        resetImage(singleImage);
        hidePhotosFrom(0);
        if (images != null && images.length > 0) {
            newsImages.setVisibility(View.VISIBLE);
            if (images.length > 1) {
                bindPhotoWall(news, images);
            } else {
                bindSingleImage(news, images[0]);
            }
        }
    }

    /**
     * Scans the text with Patterns.WEB_URL. A host that Uri.parse cannot find, as with a URL
     * without a scheme, becomes "" and gets no span. The leading dot in the suffix test means only
     * real subdomains match, not hosts that merely end in the same letters.
     */
    private static void linkifyWebUrls(TextView view, CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        Matcher matcher = Patterns.WEB_URL.matcher(builder);
        boolean fmLink = false;
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();

            String url = builder.subSequence(start, end).toString();
            Uri uri = Uri.parse(url);
            String spec = uri.toString();

            String host = uri.getHost();
            if (host == null) {
                host = "";
            }
            // only links to the app's own site open in the in-app browser
            if (host.equals("cycling-club.example") || host.endsWith(".cycling-club.example")) {
                fmLink = true;
                builder.setSpan(new XZUrlSpan(spec), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        // The movement method is changed only when a link was added, the view does not already use
        // LinkMovementMethod, and links are clickable. Without a LinkMovementMethod the spans
        // would not react to taps.
        if (fmLink) {
            MovementMethod method = view.getMovementMethod();
            if (method == null || !(method instanceof LinkMovementMethod)) {
                if (view.getLinksClickable()) {
                    view.setMovementMethod(LinkMovementMethod.getInstance());
                }
            }
        }
        view.setText(builder);
    }

    /**
     * URL span that opens the link in WebActivity under the "web_url" extra instead of the default
     * URLSpan handling.
     */
    private static class XZUrlSpan extends URLSpan {

        public XZUrlSpan(String url) {
            super(url);
        }

        public XZUrlSpan(Parcel src) {
            super(src);
        }


        @Override
        public void onClick(View widget) {
            String url = getURL();
            Context context = widget.getContext();
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("web_url", url);
            context.startActivity(intent);
        }
    }
}
