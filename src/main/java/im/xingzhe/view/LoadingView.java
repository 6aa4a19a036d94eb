/*
 * List footer with three states, load-more prompt, loading with spinner, and failed, in which the
 * text is always visible and the spinner appears only while loading. It starts in the load-more
 * state.
 */
package im.xingzhe.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import im.xingzhe.R;

public class LoadingView extends FrameLayout{

    private ProgressBar progressBar;
    private TextView loadingText;

    /**
     * The one- and two-argument constructors chain into the three-argument one, so every
     * constructor runs initView.
     */
    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Available only on API 21 and above, matching the four-argument FrameLayout constructor.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_load_more, this);
        progressBar = (ProgressBar)findViewById(R.id.loading_progress);
        loadingText = (TextView)findViewById(R.id.loading_text);
        // Replaces any layout params set so far with full width and wrapped height.
        setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showLoadMore();
    }

    /**
     * Hides the spinner and shows the failure text.
     */
    public void showFailed(){
        loadingText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        loadingText.setText(R.string.list_load_failed);
    }

    public void showLoadMore() {
        loadingText.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        loadingText.setText(R.string.list_load_more);
    }

    /**
     * The only state that shows the spinner.
     */
    public void showLoading(){
        loadingText.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        loadingText.setText(R.string.list_loading);
    }

    /**
     * Inflates layout_loading_view against parent for its layout params without attaching it, so
     * the caller must add it; the cast needs that layout's root to be this class, or a
     * ClassCastException is thrown.
     */
    public static LoadingView create(ViewGroup parent){
        LoadingView root = (LoadingView)LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_loading_view, parent, false);
        return root;
    }
}
