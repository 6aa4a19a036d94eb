/*
 * Holds a row with optional left and right titles; both start hidden, and each setter shows its
 * view only when TextSpanUtils.isEmptyOrNull rejects the text, so a cleared title takes no space.
 */
package im.xingzhe.adapter.holder;

import android.support.annotation.StringRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.util.text.TextSpanUtils;

public class TitleHolder extends RecyclerView.ViewHolder {

    private TextView leftTitle;
    private TextView rightTitle;

    public TitleHolder(View itemView) {
        super(itemView);
        leftTitle = (TextView) itemView.findViewById(R.id.tv_title_left);
        rightTitle = (TextView) itemView.findViewById(R.id.tv_title_right);
        leftTitle.setVisibility(View.GONE);
        rightTitle.setVisibility(View.GONE);
    }

    public void setLeftTitle(CharSequence title) {
        leftTitle.setVisibility(TextSpanUtils.isEmptyOrNull(title) ? View.GONE : View.VISIBLE);
        leftTitle.setText(title);
    }

    public void setRightTitle(CharSequence title) {
        rightTitle.setVisibility(TextSpanUtils.isEmptyOrNull(title) ? View.GONE : View.VISIBLE);
        rightTitle.setText(title);
    }

    /**
     * Resource ids of zero or less count as no title, so passing 0 hides the left view instead of
     * looking up a string.
     */
    public void setLeftTitleRes(@StringRes int titleRes) {
        if (titleRes <= 0) {
            setLeftTitle(null);
        } else {
            setLeftTitle(itemView.getContext().getString(titleRes));
        }
    }

    /**
     * Same rule as the left side: a zero or negative id hides the right title.
     */
    public void setRightTitleRes(@StringRes int titleRes) {
        if (titleRes <= 0) {
            setRightTitle(null);
        } else {
            setRightTitle(itemView.getContext().getString(titleRes));
        }
    }
}
