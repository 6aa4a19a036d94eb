/*
 * Saves an event for a ShareFullView. save shows a progress dialog, then on an IO thread it
 * uploads any local photos and sends the create or edit request. Back on the main thread it
 * reports the result to the view. The update flag picks both the request and the view callback.
 * detachView clears the view, and the callbacks check it for null.
 */
package im.xingzhe.mvp.presetner;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.xingzhe.R;
import im.xingzhe.model.database.Event;
import im.xingzhe.mvp.view.compare.ShareView2;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.ImageUtils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import upyun.api.utils.UpYunException;

/**
 * Creates or updates an event on the server. Local photos are uploaded first and the event is
 * sent with their URLs.
 */
public class EventSavePresenter extends BasePresenter2 {

    private ShareView2.ShareFullView view;

    public EventSavePresenter(ShareView2.ShareFullView view) {
        this.view = view;
    }

    public void createEvent(Event event, List<String> photos) {
        save(event, photos, false);
    }

    public void updateEvent(Event event, List<String> photos) {
        save(event, photos, true);
    }

    /**
     * Tears down the base presenter first, then drops the view, so results that arrive late return
     * early.
     */
    public void detachView() {
        destroy();
        view = null;
    }

    private void save(final Event event, final List<String> photos, final boolean update) {
        view.showProgressRes(R.string.dialog_loading);
        addSubscription(Observable.just(event)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<Event, Observable<String>>() {
                    @Override
                    public Observable<String> call(Event event) {
                        // Runs on the IO thread before the request is built, so the uploads block
                        // this chain; an upload failure thrown here reaches onError and the event
                        // is not sent.
                        uploadPhotos(event, photos);
                        return Observable.create(new NetSubscribe(update
                                ? ApiClient2.editActivity(event) : ApiClient2.createActivity(event)));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (view == null) {
                            return;
                        }
                        view.dismissDialog();
                        if (update) {
                            view.onUpdateFailure(e.getMessage());
                        } else {
                            view.onCreateFailure(e.getMessage());
                        }
                    }

                    @Override
                    public void onNext(String json) {
                        if (view == null) {
                            return;
                        }
                        view.dismissDialog();
                        if (update) {
                            view.onUpdateSuccess();
                        } else {
                            // Only creation reads the response: its activityId field is passed to
                            // the view as a long.
                            view.onCreateSuccess(JSON.parseObject(json).getLong("activityId"));
                        }
                    }
                }));
    }

    /**
     * Uploads the local photos and sets the event's photo URLs, joined with ";".
     */
    private void uploadPhotos(Event event, List<String> photos) {
        // A null or empty list leaves the event's photo URL unchanged.
        if (photos == null || photos.isEmpty()) {
            return;
        }
        StringBuilder urls = new StringBuilder();
        for (String photo : photos) {
            if (TextUtils.isEmpty(photo)) {
                continue;
            }
            // An entry starting with http is kept as it is; any other entry is uploaded to a path
            // from ImageUtils.createEventImagePath and replaced by the prefixed result.
            if (!photo.startsWith("http")) {
                try {
                    photo = "http://static.cdn.example/" + upyun.api.utils.b_2.a(photo, ImageUtils.createEventImagePath());
                } catch (UpYunException e) {
                    // Wraps the checked exception in an unchecked one so it can leave Func1.call;
                    // the remaining photos are not uploaded.
                    throw Exceptions.propagate(e);
                }
            }
            // Adds a separator only between kept entries: a remote entry, a blank one and a local
            // one give the remote URL, one semicolon, then the uploaded URL.
            urls.append(urls.length() > 0 ? ";" : "").append(photo);
        }
        event.setPhotoUrl(urls.toString());
    }
}
