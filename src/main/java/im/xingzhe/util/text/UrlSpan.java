/*
 * Clickable span holding a URL and a text colour: it draws the text in that colour without
 * underline, and a click opens the URL with an ACTION_VIEW intent from the clicked view's context.
 * The Parcel constructor reads url then colour in the order writeToParcel writes them.
 */
package im.xingzhe.util.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 内嵌链接类.
 */

public class UrlSpan extends ClickableSpan {

    private final String url;
    private int color;

    public UrlSpan(String url, int color) {
        this.url = url;
        this.color = color;
    }

    public UrlSpan(Parcel parcel) {
        url = parcel.readString();
        color = parcel.readInt();
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(color);
    }

    public String getUrl() {
        return url;
    }

    @Override
    public void onClick(View widget) {
        Uri uri = Uri.parse(getUrl());
        Context context = widget.getContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Tags the intent with this app's package name as the browser application id.
        intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                context.getPackageName());
        context.startActivity(intent);
    }
}
