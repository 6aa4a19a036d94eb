/*
 * Shows a sequence of guide pages one at a time inside a container view and moves to the next page
 * on each touch-down; when the last page has been passed and the guide is dismissible, the
 * fragment removes itself and records the guide as seen. Subclasses build their pages in
 * onGuideReady, which runs after layout, and register them through addPage. The first page added
 * is shown at once because the container is still empty. The container found in onViewCreated must
 * exist before any page is added, and showNext and advance both move through the views list by
 * currentIndex.
 */
package im.xingzhe.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractGuideFragment extends BaseFragment {

    /**
     * Pages in display order; cleared when the view is destroyed.
     */
    private final List<View> views = new ArrayList<>();

    /**
     * Index of the page now in the container; -1 means none is shown yet, so the first showNext
     * moves to index 0.
     */
    private int currentIndex = -1;

    private ViewGroup container;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(getLayoutResId(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        container = (ViewGroup) view.findViewById(getContainerId());
        // Failing here keeps a layout without this id from failing later with a null container in
        // addPage.
        if (container == null) throw new IllegalStateException("Not found  container with id: " + getContainerId());
        container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                return handleTouch(event);
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        View containerView = getView();
        if (containerView == null) return;
        // Posting defers onGuideReady until after the current layout pass, so target views already
        // have sizes; getView is read again when the runnable runs.
        containerView.post(new Runnable() {
            @Override
            public void run() {
                onGuideReady(getActivity(), getView());
            }
        });
    }

    /**
     * Only ACTION_DOWN advances, so one tap moves one page. Returning true for every event
     * consumes the whole gesture on the container.
     */
    protected boolean handleTouch(MotionEvent event) {
        if (event.getAction() ==MotionEvent.ACTION_DOWN) {
            advance();
        }
        return true;
    }

    protected abstract void onGuideReady(Activity activity, View containerView);

    @LayoutRes
    protected int getLayoutResId() {
        return R.layout.fragment_guide_container;
    }

    @IdRes
    protected int getContainerId() {
        return R.id.guide_root;
    }

    /**
     * Needs onViewCreated to have run. Only a page added while the container is empty is shown
     * immediately; later pages wait for advance.
     */
    protected void addPage(View view) {
        views.add(view);
        if (container.getChildCount() == 0) {
            showNext();
        }
    }

    protected boolean hasNext() {
        // With three pages and currentIndex 2, 3 < 3 is false, so there is no next page.
        return currentIndex + 1 < views.size();
    }

    protected View showNext() {
        if (!hasNext()) return null;
        View next = views.get(++currentIndex);
        // A null entry still uses up its index, so the previous page stays on screen and the next
        // advance moves past it.
        if (next == null) return null;
        container.removeAllViews();
        container.addView(next);
        return next;
    }

    protected void advance() {
        // Past the last page a dismissible guide is removed. If isDismissible returns false,
        // showNext returns null and the last page stays.
        if (!hasNext() && isDismissible()) {
            dismiss();
            return;
        }
        showNext();
    }

    protected void dismiss() {
        FragmentActivity activity = getActivity();
        // Only an AppCompatActivity supplies the support fragment manager used here; otherwise
        // nothing is removed and the guide is not marked.
        if (activity == null || !(activity instanceof AppCompatActivity)) return;
        FragmentManager supportFragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        supportFragmentManager.beginTransaction().remove(this).commit();
        // Stores the flag that GuideUtils.show and shouldShow read, so this guide is not shown
        // again.
        markShown();
    }

    protected boolean isDismissible() {
        return true;
    }

    protected void markShown() {
        // The key comes from the runtime subclass, so each concrete guide keeps its own flag.
        GuideUtils.markDismissed(getClass());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the references to the page views so they are not held after the view is gone.
        views.clear();
    }
}
