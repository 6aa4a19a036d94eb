/*
 * Vertical layout that places service tags in rows, wrapping by screen width. addServiceTags
 * inflates one tag view per PlaceService and measures it unconstrained. It adds that width plus 10
 * px to a running row total, and when the total passes the screen width minus 90 dp it closes the
 * row and retries the tag on a new one. The screen width comes from casting the context to
 * Activity, so the view must be created with an Activity context.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.PlaceService;
import im.xingzhe.util.DensityUtil2;

import java.util.List;

public class BikePlaceListTagView extends LinearLayout {

    private Context context;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size a MeasureSpec can hold. With AT_MOST the view
        // takes its full content height, even inside a scrolling parent.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    public BikePlaceListTagView(Context context) {
        super(context);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public BikePlaceListTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public BikePlaceListTagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BikePlaceListTagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setOrientation(VERTICAL);
    }

    /**
     * An empty list creates no rows and adds nothing. Each call appends rows after any existing
     * children rather than replacing them.
     */
    public void addServiceTags(List<PlaceService> list) {
        // 按屏幕宽度换行排列服务标签
        boolean onNewLine = true;
        LinearLayout horizontalLayout = null;
        LinearLayout.LayoutParams lineParams = null;
        int count = list.size();
        int screenWidth = getScreenWidth();
        // The limit uses the whole display width less a fixed 90 dp, not this view's own width.
        int realScreenWidth = screenWidth - DensityUtil2.dpToPx(90f);
        int sum = 0;
        for (int i = 0; i < count; i++) {
            // A row is created only when a tag actually needs one, so no empty trailing row is
            // left.
            if (onNewLine) {
                horizontalLayout = new LinearLayout(context);
                horizontalLayout.setOrientation(HORIZONTAL);
                lineParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lineParams.bottomMargin = DensityUtil2.dpToPx(8f);
                lineParams.gravity = Gravity.LEFT;
            }
            // Inflated with no parent; textParams supplies its layout params when it is added to
            // the row.
            View v = LayoutInflater.from(context).inflate(R.layout.new_carts_service_type_adapter, null);
            TextView tv_carServiceFlag = (TextView) v.findViewById(R.id.tv_carServiceFlag);
            tv_carServiceFlag.setText(list.get(i).getName());
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            textParams.rightMargin = DensityUtil2.dpToPx(5f);
            // A fixed 10 px per tag is added on top of the measured width.
            sum += measureViewWidth(tv_carServiceFlag) + 10;

            // On overflow of a row that already holds a tag, the current row is added, the total is
            // reset, and i-- retries the same tag on a new row.
            if (sum > realScreenWidth && !onNewLine) {
                onNewLine = true;
                i--;
                sum = 0;
                addView(horizontalLayout,lineParams);
            } else {
                // The first tag on a row is always placed, even when it alone is wider than the
                // limit, which stops the retry from looping forever. Example: with a limit of 900
                // and widths 400, 400 and 200, the totals are 410, 820 and 1030; the first two go
                // in one row and the third starts a new row at 210.
                onNewLine = false;
                horizontalLayout.addView(v,textParams);
            }
        }
        // The last row is still pending when the loop ends and is added here.
        if (horizontalLayout != null) {
            addView(horizontalLayout, lineParams);
        }
    }

    /**
     * Throws ClassCastException if the view was built from a non-Activity context.
     */
    private int getScreenWidth(){
        DisplayMetrics dm = new DisplayMetrics();
        //获取WindowManager
        WindowManager wm = ((Activity)context).getWindowManager();
        //获取屏幕的默认分辨率
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public int measureViewWidth(View v) {
        // UNSPECIFIED for both dimensions gives the view's natural width, with no limit from its
        // parent.
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        v.measure(w, h);
        return v.getMeasuredWidth();
    }
}
