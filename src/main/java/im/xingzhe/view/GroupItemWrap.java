/*
 * Wraps a list item under a group title. The view inflates a layout holding a title TextView and a
 * container, and createWrap can inflate a second layout into that container. Callers reach the
 * title, container and content through the public fields.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.annotation.LayoutRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import im.xingzhe.R;

public class GroupItemWrap extends FrameLayout {

    public ViewGroup container;
    public TextView titleView;
    public View contentView;

    public GroupItemWrap(Context context) {
        super(context);
        initViews();
    }

    public GroupItemWrap(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public GroupItemWrap(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public GroupItemWrap(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        View.inflate(getContext(), R.layout.item_group_list_wrap, this);
        container = (ViewGroup) findViewById(R.id.ct_container);
        titleView = (TextView) findViewById(R.id.tv_group_title);
        // Requests full width and height from whatever parent it is added to.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Inflates layout_group_title_wrap, whose root must be a GroupItemWrap or the cast throws;
     * parent is used only for layout params. A layoutResId of 0 leaves contentView null. Otherwise
     * the content is inflated against container and added to it only when attachToRoot is true, so
     * a false value leaves contentView detached for the caller to add.
     */
    public static GroupItemWrap createWrap(@LayoutRes int layoutResId, ViewGroup parent, boolean attachToRoot) {
        Context context = parent.getContext();
        LayoutInflater inflater = LayoutInflater.from(context);
        GroupItemWrap groupItemWrap = (GroupItemWrap) inflater.inflate(R.layout.layout_group_title_wrap, parent, false);
        if (layoutResId != 0) {
            groupItemWrap.contentView = inflater.inflate(layoutResId, groupItemWrap.container, false);
            if (attachToRoot)
                groupItemWrap.container.addView(groupItemWrap.contentView);
        }
        return groupItemWrap;
    }

}
