/*
 * Loads a workout's slope sample points through WorkoutPresenter and passes them to the view on
 * the main thread. A loading dialog is shown as soon as the request starts and is dismissed when
 * it completes or fails. Cancelling that dialog cancels the subscription and closes the view. Null
 * results are ignored.
 */
package im.xingzhe.activity.slope;

import android.content.DialogInterface;

import im.xingzhe.R;
import im.xingzhe.model.json.WorkoutSlopePointBean;
import im.xingzhe.mvp.presetner.BasePresenter2;
import im.xingzhe.mvp.repository.WorkoutPresenter;

import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class SlopeDetailPresenter extends BasePresenter2 implements SlopeChartPresenter{

    private final WorkoutPresenter repository;
    private SlopeChartView view;

    SlopeDetailPresenter(SlopeChartView view) {
        this.view = view;
        this.repository = new WorkoutPresenter();
    }

    @Override
    public void loadSlopes(long workoutId) {

        // Sample interval passed to the repository together with the workout id.
        int intervalDistance = 1;
        Subscription subscription = repository.loadSlopePoint(workoutId, intervalDistance)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WorkoutSlopePointBean>() {
                    @Override
                    public void onNext(WorkoutSlopePointBean points) {
                        handlePoints(points);
                    }

                    @Override
                    public void onCompleted() {
                        view.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.dismissDialog();
                    }

                    public void handlePoints(WorkoutSlopePointBean points) {
                        if (points == null) {
                            return;
                        }

                        view.showSlopePoints(points);
                    }
                });
        // Registered with the base presenter, which keeps the subscription alongside its others.
        addSubscription(subscription);
        // The dialog is shown after subscribing; its cancel handler uses the same subscription, so
        // cancelling stops delivery and closes the screen.
        view.showMessageRes(R.string.dialog_loading, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelSubscription(subscription);
                view.close();
            }
        });

    }
}
