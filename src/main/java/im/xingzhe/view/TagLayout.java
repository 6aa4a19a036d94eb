/*
 * Grid of tag labels, inflated one by one from a configurable item layout. A text color and
 * background resource pair is held in fields and applied to each tag as it is added, so changing
 * the style affects only tags added afterwards.
 */
package im.xingzhe.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;

public class TagLayout extends GridLayout {
    /**
     * Zero means "not set": a zero color, background or text size skips that step in addTag.
     */
    public static final int NONE = 0;

    @LayoutRes
    private int itemLayoutRes = R.layout.item_tag;
    @ColorRes
    private int tagColorRes;
    @DrawableRes
    private int tagBackgroundRes;

    public TagLayout(Context context) {
        this(context, null);
    }

    public TagLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Every instance starts with the regular tag style.
        setTagStyle(R.color.sl_club_tag, R.drawable.sl_club_tag_bg);
    }

    public void setTagStyle(@ColorRes int tagColor, @DrawableRes int tagBackground) {
        tagColorRes = tagColor;
        tagBackgroundRes = tagBackground;
    }

    public void setSmallTagStyle() {
        setTagStyle(R.color.sl_club_tag, R.drawable.sl_club_small_tag_bg);
    }

    public void setRedTagStyle(){
        setTagStyle(R.color.sl_club_tag_red, R.drawable.sl_club_small_tag_red_bg);
    }

    public void setDefaultTagStyle() {
        setTagStyle(R.color.sl_club_tag, R.drawable.sl_club_tag_bg);
    }

    /**
     * Inflates the item without attaching it, styles its tv_tag TextView, adds the item to the
     * grid, and returns the TextView rather than the item. textSize is in dp.
     */
    public View addTag(String tag, boolean selected, int textSize) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View item = inflater.inflate(itemLayoutRes, this, false);
        TextView tv = (TextView) item.findViewById(R.id.tv_tag);
        tv.setText(tag);
        if (tagColorRes != NONE) {
            // A color state list lets the text color follow the selected state set below. A plain
            // color is used if no list is returned.
            ColorStateList colors = getResources().getColorStateList(tagColorRes);
            if (colors != null) {
                tv.setTextColor(colors);
            } else {
                tv.setTextColor(getResources().getColor(tagColorRes));
            }
        }
        if (tagBackgroundRes != NONE) {
            tv.setBackgroundResource(tagBackgroundRes);
        }
        if(textSize != NONE) {
            tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        }
        tv.setSelected(selected);
        addView(item);
        return tv;
    }

    public View addTag(String tag, boolean selected) {
        return addTag(tag, selected, NONE);
    }

    /**
     * Affects only tags added later. The layout must contain a TextView with id tv_tag.
     */
    public void setLayoutResource(@LayoutRes int layout) {
        this.itemLayoutRes = layout;
    }

}
