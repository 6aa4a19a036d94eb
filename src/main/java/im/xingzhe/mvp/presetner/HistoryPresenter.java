/*
 * Connects an ActionView to a notification-settings source. Lookups in getSetting go to the model
 * synchronously, while saving and loading go through Rx observables whose results are delivered on
 * the Android main thread. A finished load only triggers the view's action and does not pass the
 * loaded list on. destroy calls the model's reset method and nulls the view, so a load that
 * completes afterwards skips the view callback.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;
import android.util.Pair;

import im.xingzhe.mvp.presetner.compare.SettingsPresenter;
import im.xingzhe.mvp.repository.NotificationSettingsModel;
import im.xingzhe.mvp.contract.NotificationSettingsSource;
import im.xingzhe.mvp.view.compare.ActionView;

import java.util.List;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

public class HistoryPresenter implements SettingsPresenter {

    /**
     * Set by the constructor and nulled by destroy, so callbacks that arrive after destroy must
     * check it before use.
     */
    private ActionView view;

    private NotificationSettingsSource model;


    public HistoryPresenter(Context context, ActionView view) {
        model = new NotificationSettingsModel(context);
        this.view = view;

    }

    @Override
    public void destroy() {
        if (model != null) {
            model.resetNotificationSettings();
        }
        if (view != null) {
            view = null;
        }
    }

    @Override
    public int getSetting(String key) {
        // Returns whatever index the model reports for the key, computed on the calling thread
        // with no caching here.
        return model.indexOfSetting(key);
    }

    @Override
    public void setSetting(String key, int value) {
        // Only observeOn is applied, so the save runs on whatever scheduler the model's observable
        // uses, and only delivery moves to the main thread.
        model.saveNotificationSetting(key, value)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Boolean isSaved) {
                        onSaved(isSaved);
                    }

                    private void onSaved(Boolean isSaved){
                    }
                });
    }

    @Override
    public void loadSettings() {
        model.loadNotificationSettings()
        .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<Pair<String, Integer>>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(List<Pair<String, Integer>> settings) {
                onSettingsLoaded(settings);
            }

            private void  onSettingsLoaded(List<Pair<String, Integer>> settings){
                // Guards against a load that completes after destroy has cleared the view.
                if (view != null){
                    view.performAction();
                }
            }
        });
    }
}
