/*
 * Abstract base for views that show a workout's intervals as progress sections. Subclasses bind a
 * workout and supply the section views, their target progress values and their colours.
 * animateProgress colours each section and animates its progress up from 0. initialize sets the
 * context and an empty list of Rx subscriptions, which unsubscribeAll later cancels.
 */
package im.xingzhe.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import im.xingzhe.model.database.IWorkout;

import java.util.ArrayList;
import java.util.List;

import rx.Subscription;

public abstract class BaseIntervalView extends LinearLayout {

    protected Context context;
    protected List<Subscription> subscriptions;

    public BaseIntervalView(Context context) {
        super(context);
    }

    public BaseIntervalView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseIntervalView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BaseIntervalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    protected void initialize(Context context) {
        this.context = context;
        subscriptions = new ArrayList<>();
    }


    public void animateProgress() {
        // All three sources must be non-null and non-empty. The loop runs over the sections, so
        // the progress and colour arrays need at least as many entries as there are sections.
        if (getSections() != null && getProgressValues() != null && getColors() != null && getSections().size() > 0 && getProgressValues().length > 0 && getColors().length > 0) {
            for (int i = 0; i < getSections().size(); i++) {
                getSections().get(i).setColor(getColors()[i]);
                // ObjectAnimator reaches the "progress" property through the matching setter on
                // the section view.
                ObjectAnimator animator = ObjectAnimator.ofFloat(getSections().get(i), "progress", 0, getProgressValues()[i]);
                // Every section animates for 800 ms, and all of them start together.
                animator.setDuration(800);
                animator.start();
            }
        }
    }


    public abstract void bindWorkout(IWorkout workout);

    public abstract List<ProgressSectionView> getSections();

    public abstract float[] getProgressValues();

    public abstract int[] getColors();

    public void unsubscribeAll() {
        // Does nothing if initialize was never called; cancelled subscriptions stay in the list.
        if (subscriptions != null && subscriptions.size() > 0) {
            for (Subscription subscription : subscriptions) {
                if (!subscription.isUnsubscribed()) {
                    subscription.unsubscribe();
                }
            }
        }
    }


}
