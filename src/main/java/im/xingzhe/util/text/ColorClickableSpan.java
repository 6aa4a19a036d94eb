/*
 * Clickable text span that paints its text in a fixed colour without underline and passes clicks
 * to an optional listener; with a null listener a click does nothing.
 */
package im.xingzhe.util.text;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class ColorClickableSpan extends ClickableSpan {

    private View.OnClickListener listener;
    private int color;

    public ColorClickableSpan(int color, View.OnClickListener listener) {
        this.color = color;
        this.listener = listener;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(color);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

}
