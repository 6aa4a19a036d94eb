package im.xingzhe.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import im.xingzhe.activity.WebActivity;

/**
 * Opens a page in WebActivity ("web_url", "title").
 */
public class WebIntentBuilder {

    private final Context context;
    private final Intent intent;

    private WebIntentBuilder(Context context) {
        this.context = context;
        this.intent = new Intent(context, WebActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
    }

    public static WebIntentBuilder create(Context context) {
        return new WebIntentBuilder(context);
    }

    public WebIntentBuilder setUrl(String url) {
        intent.putExtra("web_url", url);
        return this;
    }

    public WebIntentBuilder setTitle(String title) {
        intent.putExtra("title", title);
        return this;
    }

    public void start() {
        context.startActivity(intent);
    }
}
