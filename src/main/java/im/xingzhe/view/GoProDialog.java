/*
 * Builds and shows an alert dialog with a cancel button and a pro button, with an image as its
 * content when one was set. The image must be set by a chained call before show; setIcon and
 * withIcon behave exactly like setImage. Tapping the pro button records an analytics event named
 * by source, then opens url as a web page and passes the same source along.
 */
package im.xingzhe.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;

/**
 * Tells that a feature is for pro members and offers the membership page (url), opened with the
 * source tag that the page reports the purchase under.
 */
public class GoProDialog {

    private final Context context;
    private final String url;
    private final String source;
    private int imageRes;

    public GoProDialog(Context context, String url, String source) {
        this.context = context;
        this.url = url;
        this.source = source;
    }

    public GoProDialog setImage(int imageRes) {
        this.imageRes = imageRes;
        return this;
    }

    public GoProDialog setIcon(int iconRes) {
        return setImage(iconRes);
    }

    public GoProDialog withIcon(int iconRes) {
        return setImage(iconRes);
    }

    public AlertDialog show() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.dialog_btn_pro, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The one source string serves both as the analytics event id and as the
                        // tag handed to the page.
                        MobclickAgent.onEvent(context, source);
                        IntentJumper.openWebPage(context, url, null, true, source);
                    }
                });
        // Zero, the field's default, means no image was set, and the dialog then gets no custom
        // view.
        if (imageRes != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(imageRes);
            builder.setView(image);
        }
        return builder.show();
    }
}
