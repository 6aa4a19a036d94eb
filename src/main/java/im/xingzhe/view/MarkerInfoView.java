/*
 * Presents one map point of interest in a panel with three states: hidden, small with
 * detailContainer collapsed and a one-line description, and big with the detail shown and the
 * description wrapping. Every change of state animates translationY, and the panel is expanded to
 * its big height before it is revealed. While expanded but not fully revealed, it is offset by big
 * minus small. showPoi binds new content and picks the next state, switchState dispatches to
 * changeToSmall, changeToBig or changeToHide, and touches drag the panel between small and big.
 * Each bound point also starts a reverse geocode whose answer fills addressView.
 */
package im.xingzhe.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;

import im.xingzhe.R;
import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.model.data.IBasePOI;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;

public class MarkerInfoView extends LinearLayout {

    @InjectView(R.id.dragView)
    ImageView dragView;
    @InjectView(R.id.titleView)
    TextView titleView;
    @InjectView(R.id.descriptionView)
    TextView descriptionView;
    @InjectView(R.id.imageContainer)
    LinearLayout imageContainer;
    @InjectView(R.id.addressView)
    TextView addressView;
    @InjectView(R.id.detailContainer)
    LinearLayout detailContainer;

    /**
     * Point now bound; showPoi compares the next one to it with equals to choose between rebinding
     * and changing state.
     */
    private IBasePOI poi;
    /**
     * Image urls of the bound point; the image click handlers read this field at click time rather
     * than a value taken at bind time.
     */
    private String[] imageUrls;

    public static final int STATE_SMALL = 1;
    public static final int STATE_BIG = 2;
    public static final int STATE_HIDDEN = 3;
    private int state = STATE_HIDDEN;

    /**
     * Collapsed height, measured only while still 0, when a point is shown from the hidden state.
     */
    private float smallStateHeight;
    /**
     * Expanded height, measured anew each time showMoreInfo opens detailContainer; it is 0 until
     * then.
     */
    private float bigStateHeight;

    /**
     * Raw screen Y at touch down; raw coordinates keep the drag offset steady while the view
     * itself moves under the finger.
     */
    private float touchStartY;

    private GeoCoder geoCoder;
    private Context context;

    public MarkerInfoView( Context context ) {
        super(context);
        this.context = context;
        initView();
    }

    public MarkerInfoView( Context context, AttributeSet attrs ) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    private void initView() {
        LayoutInflater.from(context).inflate(R.layout.view_marker_info, this);
        ButterKnife.inject(this);
    }

    @OnClick(R.id.dragView)
    void onDragClick() {
        showPoi(this.poi);
    }

    /**
     * Touch down expands the content at once at offset big minus small. Moves then follow the
     * finger within that range, and release picks the nearer state. With small 200 and big 500 px
     * the range is 300: dragging up 100 from small gives translation 200, above the 150 midpoint,
     * so release returns to small, while dragging up 200 gives 100 and release goes big. A tap
     * without movement leaves 300 and collapses back to small.
     */
    @Override
    public boolean onTouchEvent( MotionEvent event ) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                showMoreInfo();
                touchStartY = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float offsetY = event.getRawY() - touchStartY;
                BikeLogger.logBike("onTouchEvent ACTION_MOVE offset = " + offsetY);
                if (state == STATE_SMALL) {
                    if (-offsetY > 0 && -offsetY <= bigStateHeight - smallStateHeight) {
                        setTranslationY((bigStateHeight - smallStateHeight) + offsetY);
                    }
                } else if (state == STATE_BIG) {
                    if (offsetY > 0 && offsetY <= (bigStateHeight - smallStateHeight)) {
                        setTranslationY(offsetY);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (getTranslationY() > (bigStateHeight - smallStateHeight) / 2f) {
                    switchState(STATE_SMALL);
                } else {
                    switchState(STATE_BIG);
                }
                break;
            default:
                break;
        }
        // Returns true for every event so this view keeps receiving the whole gesture.
        return true;
    }

    /**
     * 切换到小图标状态
     */
    private void changeToSmall() {
        // Coming from hidden, the panel was left shifted down by smallStateHeight, so it slides
        // back up from there to 0.
        if (state == STATE_HIDDEN) {
            float startPosision = smallStateHeight;
            float stopPosision = 0;
            BikeLogger.logBike("changeToSmall 1, startPosision = " + startPosision + ", stopPosision = " + stopPosision);
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY",
                    startPosision, stopPosision);
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.start();

        } else {
            // From big or mid-drag it animates to big minus small, and then hideMoreInfo collapses
            // the content and resets translation to 0, so the panel ends at its small height.
            float startPosision = getTranslationY();
            float stopPosision = bigStateHeight - smallStateHeight;
            BikeLogger.logBike("changeToSmall 2, startPosision = " + startPosision + ", stopPosision = " + stopPosision);
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY",
                    startPosision, stopPosision);
            anim.setDuration(200);
            anim.setInterpolator(new DecelerateInterpolator());
            anim.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart( Animator arg0 ) {
                }

                @Override
                public void onAnimationRepeat( Animator arg0 ) {
                }

                @Override
                public void onAnimationEnd( Animator arg0 ) {
                    hideMoreInfo();
                }

                @Override
                public void onAnimationCancel( Animator arg0 ) {
                }
            });
            anim.start();
        }
    }

    /**
     * 切换到大图状态
     */
    private void changeToBig() {
        // Animates from wherever a drag or showMoreInfo left the panel to 0, revealing the full
        // big height. The content must already be expanded, either through showPoi or the
        // touch-down call to showMoreInfo.
        float startPosision = getTranslationY();
        float stopPosision = 0;
        BikeLogger.logBike("changeToBig, startPosision = " + startPosision + ", stopPosision = " + stopPosision);
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", startPosision,
                stopPosision);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart( Animator arg0 ) {
            }

            @Override
            public void onAnimationRepeat( Animator arg0 ) {
            }

            @Override
            public void onAnimationEnd( Animator arg0 ) {
                // Show big icon
                dragView.setImageResource(R.drawable.ic_marker_down);
            }

            @Override
            public void onAnimationCancel( Animator arg0 ) {
            }
        });
        anim.start();
    }

    /**
     * 从小图标状态到Hide
     *
     * @param stopPosision
     */
    public void changeToHide( float stopPosision ) {
        // Collapses the content first so the panel is at its small height at translation 0, then
        // slides it down by stopPosision; the view stays VISIBLE, only shifted.
        hideMoreInfo();
        float startPosision = 0f;
        BikeLogger.logBike("changeToHide, startPosision = " + startPosision + ", stopPosision = " + stopPosision);
        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "translationY", startPosision,
                stopPosision);
        anim.setDuration(200);
        anim.setInterpolator(new DecelerateInterpolator());
        anim.start();
    }

    /**
     * Hide more info, change to small.
     */
    private void hideMoreInfo() {
        // isShown is false once collapsed, so repeated calls change nothing.
        if (detailContainer.isShown()) {
            // Hide more info.
            detailContainer.setVisibility(GONE);
            descriptionView.setSingleLine(true);
            // Show small icon.
            dragView.setImageResource(R.drawable.ic_marker_up);
            setTranslationY(0);
        }
        BikeLogger.logBike("hideMoreInfo, smallStateHeight = " + smallStateHeight);
    }

    /**
     * Show more info, change to big.
     */
    private void showMoreInfo() {
        // Sets the same offset, big minus small, that changeToSmall animates to and the drag code
        // counts from, so the expanded panel starts in the small-state position.
        if (!detailContainer.isShown()) {
            detailContainer.setVisibility(VISIBLE);
            descriptionView.setSingleLine(false);
            bigStateHeight = measureViewHeight();
            setTranslationY(bigStateHeight - smallStateHeight);
        }
        BikeLogger.logBike("showMoreInfo, bigStateHeight = " + bigStateHeight);
    }

    public void hide() {
        switchState(STATE_HIDDEN);
    }

    public int getState() {
        return state;
    }

    public float getBigStateHeight() {
        return bigStateHeight;
    }

    /**
     * Steps one level down: big to small, small to hidden; from hidden it only sets GONE and
     * leaves state unchanged.
     */
    public void toggleState() {
        switch (this.state) {
            case STATE_BIG:
                switchState(STATE_SMALL);
                break;
            case STATE_SMALL:
                switchState(STATE_HIDDEN);
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }

    /**
     * A null point is ignored. Passing the bound point again moves hidden or big to small and
     * small to big. A different point is bound and stored, and only a hidden panel is then opened
     * in small state; a panel already open keeps its state and shows the new content.
     */
    public void showPoi( IBasePOI poi ) {
        if (poi == null) return;
        if (this.poi != null && this.poi.equals(poi)) {
            // 如果poi与原来的相同
            if (state != STATE_SMALL) {
                // If not in small state, show pop info view.
                setVisibility(VISIBLE);
                // Switch to small state.
                switchState(STATE_SMALL);
            } else {
                // If small state, to big state.
                showMoreInfo();
                // Switch to big state.
                switchState(STATE_BIG);
            }
        } else {
            // Bind new content to view.
            bindPoi(poi);
            this.poi = poi;
            // Toggle to small state.
            if (state == STATE_HIDDEN) {
                // Measured before setVisibility(VISIBLE) and only while still 0, so later points
                // reuse the first collapsed height.
                if (smallStateHeight == 0) {
                    smallStateHeight = measureViewHeight();
                }
                setVisibility(VISIBLE);
                switchState(STATE_SMALL);
            }
        }
    }

    /**
     * switch state
     *
     * @param state
     */
    private void switchState( int state ) {
        BikeLogger.logBike("switchState, this.state = " + this.state + ", state = " + state);
        switch (state) {
            case STATE_SMALL:
                changeToSmall();
                break;
            case STATE_BIG:
                changeToBig();
                break;
            default:
                changeToHide(smallStateHeight);
                break;
        }
        // Assigned last because changeToSmall checks whether the state being left is hidden; any
        // value other than small or big acts as hidden.
        this.state = state;
    }

    /**
     * measure the view
     *
     * @return measured height
     */
    private int measureViewHeight() {
        // Unconstrained measure gives the content's wanted height regardless of visibility; it
        // also replaces this view's measured size until the next layout pass.
        measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int measuredHeight = getMeasuredHeight();
        BikeLogger.logBike("getViewHeight, measuredHeight = " + measuredHeight);
        return measuredHeight;
    }

    /**
     * Set the bind data to view
     *
     * @param poi bind data
     */
    private void bindPoi( IBasePOI poi ) {
        titleView.setText(poi.getTitle());
        String desc = poi.getContent();
        if (!TextUtils.isEmpty(desc)) {
            descriptionView.setText(desc);
            descriptionView.setVisibility(VISIBLE);
        } else {
            descriptionView.setText("");
            descriptionView.setVisibility(GONE);
        }
        if (!TextUtils.isEmpty(poi.getImage())) {
            // Urls are separated by ';', so "a.jpg;b.jpg" gives two 100 dp images tagged 0 and 1;
            // an empty or null string leaves imageUrls null and hides the container.
            imageUrls = poi.getImage().split(";");
        } else {
            imageUrls = null;
        }
        // Old images are removed first so rows from two points never mix.
        imageContainer.removeAllViews();
        if (null != imageUrls && imageUrls.length > 0) {
            for (int i = 0; i < imageUrls.length; ++i) {
                String url = imageUrls[i];
                ImageView imgView = new ImageView(this.context);
                // The tag carries the index that the click handler sends as cur_index along with
                // the whole url array.
                imgView.setTag(i);
                imgView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick( View v ) {
                        //点击图片, 跳转到PhotoViewerActivity
                        if (null != imageUrls && imageUrls.length > 0) {
                            Intent intent = new Intent(context, PhotoViewerActivity.class);
                            int curIndex = (Integer) v.getTag();
                            intent.putExtra("cur_index", curIndex);
                            intent.putExtra("photo_url_array", imageUrls);
                            context.startActivity(intent);
                        }
                    }
                });
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        DensityUtil2.dpToPx((float) 100),
                        DensityUtil2.dpToPx((float) 100)
                );
                imageContainer.addView(imgView, lp);
                ImageLoader3.getInstance().displayImage(url, imgView, ImageLoader3.OPTIONS_POI_IMAGE, 13);
            }
            imageContainer.setVisibility(VISIBLE);
        } else {
            imageContainer.setVisibility(GONE);
        }
        initGeoCoder();
        requestAddress(poi.getLatLng());
    }

    /**
     * Destroys the previous coder and makes a new one. The listener keeps the coder it was made
     * for, and once posted to the UI thread it writes the address only if that coder is still
     * current, so a late answer for an earlier point cannot overwrite the newer one.
     */
    private void initGeoCoder() {
        if (geoCoder != null) {
            geoCoder.destroy();
        }
        final GeoCoder coder = GeoCoder.newInstance();
        geoCoder = coder;
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult( GeoCodeResult geoCodeResult ) {

            }

            @Override
            public void onGetReverseGeoCodeResult( ReverseGeoCodeResult reverseGeoCodeResult ) {
                final String address = reverseGeoCodeResult.getAddress();
                BikeLogger.logDebug("poi", "onGetReverseGeoCodeResult, address = " + address);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (coder == geoCoder) {
                            addressView.setText(address);
                        }
                    }
                });
            }
        });
    }

    /**
     * Needs geoCoder, which bindPoi creates first; the point is converted by
     * CoordinateTransform.toGpsCoordinate before the request, and the answer arrives through the
     * listener set in initGeoCoder.
     */
    public void requestAddress( LatLng latLng ) {
        latLng = CoordinateTransform.toGpsCoordinate(latLng);
        ReverseGeoCodeOption option = new ReverseGeoCodeOption();
        option.location(latLng);
        geoCoder.reverseGeoCode(option);
    }

    public void setAddress( String address ) {
    }
}
