/*
 * Lays out a list of selectable service tags in rows that wrap at the screen width.
 * setPlaceServices inflates one item per entry, measures its natural width, and packs it into the
 * current horizontal row. A new row starts when the running width would pass the screen width
 * minus 20 dp. Each tag's look comes from setTagSelected. Taps are reported to OnTagClickListener
 * with the entry's current selection instead of being toggled here.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.PlaceService;
import im.xingzhe.util.DensityUtil2;

import java.util.List;

public class TagView extends LinearLayout {
    /**
     * Used to inflate rows and items. getScreenWidth requires it to be an Activity.
     */
    private Context context;

    public TagView(Context context) {
        super(context);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public TagView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TagView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 设置标签
     * @param placeServices  标签list
     * @param listener  点击监听监听
     */
    public void setPlaceServices(List<PlaceService> placeServices, final OnTagClickListener listener) {
        int padding = 20;
        int margin = 15;
        // Usable row width in pixels: the full screen width minus 20 dp, not this view's own
        // width.
        int screanWidth = getScreenWidth() - DensityUtil2.dp2px(padding);
        int length = 0;
        int size = placeServices.size();
        LinearLayout linearLayout = null;
        LinearLayout.LayoutParams lp_wf = null;
        // True when the next item must open a new row. It starts true so the first item creates
        // one.
        boolean bl = true;
        for (int i = 0; i < size; i++) {
            if (bl) { //每一行需要重新创建一个linearLayout
                linearLayout = new LinearLayout(context);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                lp_wf = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Every row gets a 15 dp gap above it.
                lp_wf.topMargin = DensityUtil2.dp2px(15);
                bl = false;
            }

            // Inflated without a parent, so the layout params come from lp below rather than from
            // the item layout's root.
            View view = LayoutInflater.from(context).inflate(R.layout.car_place_service_choose_adapter, null);
            final TextView textView = (TextView) view.findViewById(R.id.tv_carServiceFlag);
            textView.setText(placeServices.get(i).getName());
            final int pos = i;
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // The selection is read when the tap happens, so the callback sees the
                        // list's current state. This view does not change it.
                        if(placeServices.get(pos).isSelected()){
                            listener.onClick(pos,"0",textView);
                        }else {
                            listener.onClick(pos,"1",textView);
                        }
                    }
                }
            });
            // Each tag keeps its natural size, with a 15 dp gap to its right.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.rightMargin = DensityUtil2.dp2px(margin);

            // The running width counts the tag's unconstrained width plus 10 px and the 15 dp
            // right margin.
            length = length + Integer.valueOf(measureViewWidth(textView))+10+lp.rightMargin;
            // On overflow of a non-empty row, the current row is attached, the width count is
            // reset, and i-- makes the same item retry in a new row. The view inflated on this pass
            // is discarded.
            if (length > screanWidth && linearLayout.getChildCount() > 0) {
                bl = true;
                addView(linearLayout, lp_wf);
                length = 0;
                i--;
            } else {
                linearLayout.addView(view, lp);
            }
            setTagSelected(placeServices.get(i).isSelected(),textView);
        }
        // The last row is attached unless the list is empty. Calling this again appends rows
        // below the existing ones.
        if (linearLayout != null) {
            addView(linearLayout, lp_wf);
        }
    }

    /**
     * Casts the context to Activity, so a view created with any other context fails here with a
     * ClassCastException.
     */
    private int getScreenWidth() {// 获取手机屏幕宽度
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.widthPixels;
    }

    private int measureViewWidth(View child) {
        // An UNSPECIFIED spec lets the tag report its full natural width, as if no row limited it.
        int measuredSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(measuredSpec, measuredSpec);
        return child.getMeasuredWidth();
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void setTagSelected(boolean selected,TextView textView){
        if(selected){
            textView.setBackground(getResources().getDrawable(R.drawable.bikt_ring_3dip_no_side_blue));
            textView.setTextColor(getResources().getColor(R.color.club_common_blue));
        }else{
            textView.setBackground(getResources().getDrawable(R.drawable.bike_ring_3dip_no_solid_grey));
            textView.setTextColor(getResources().getColor(R.color.grey_999999));
        }
    }

    public interface OnTagClickListener{
        /**
         * select is "0" when the tapped entry is currently selected and "1" when it is not.
         * textView is the tapped tag.
         */
        public void onClick(int pos,String select,TextView textView); //0或1 选中或未选中
    }
}
