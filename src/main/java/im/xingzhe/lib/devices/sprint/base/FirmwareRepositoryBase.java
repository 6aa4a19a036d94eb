/*
 * Loads the firmware list from the subclass on an IO thread, picks the newest entry, and keeps its
 * version string, description and URL for the FirmwareInfoSource getters. init starts the load and
 * keeps the subscription so that cancel can stop it. Results are observed on the Android main
 * thread. The setters can overwrite the stored values directly. Until a load completes or a setter
 * runs, the getters return null.
 */
package im.xingzhe.lib.devices.sprint.base;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.CallSuper;

import im.xingzhe.lib.devices.sprint.entity.SprintFirmware;
import im.xingzhe.lib.devices.sprint.listener.FirmwareInfoSource;

import java.io.IOException;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 管家固件信息仓库
 */

public abstract class FirmwareRepositoryBase implements FirmwareInfoSource {

    private Subscription loadSubscription;
    private String firmwareDescription;
    private String firmwareVersion;
    private String firmwareUrl;

    FirmwareRepositoryBase() {
    }

    @Override
    public void init(Context context) {
        // With a null context nothing is loaded and loadSubscription stays null, so cancel has
        // nothing to stop.
        if (context == null) {
            return;
        }
        loadSubscription = Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                try {
                    List<SprintFirmware> firmwareList = loadFirmwareList();
                    // Returns without emitting if cancel ran while loadFirmwareList was still
                    // blocking.
                    if (subscriber.isUnsubscribed()) {
                        return;
                    }
                    // A null list goes straight to onCompleted and leaves the stored info
                    // unchanged.
                    if (firmwareList != null) {
                        int mainVersion = 0;
                        int subVersion = 0;
                        String description = "";
                        String firmwareUrl = "";
                        // Keeps the highest main version and, within it, the highest sub version.
                        // Equal versions use >=, so a later entry replaces an earlier one. For
                        // example, the list 1.2, 2.0, 2.0 picks the last 2.0 entry. Null entries
                        // are skipped.
                        for (SprintFirmware firmware : firmwareList) {
                            if (firmware == null) {
                                continue;
                            }
                            int newMainVersion = firmware.getMainVersion();
                            int newSubVersion = firmware.getSubVersion();
                            String url = firmware.getFirmwareUrl();
                            String desc = firmware.getDescription();
                            if (newMainVersion > mainVersion) {
                                mainVersion = newMainVersion;
                                subVersion = newSubVersion;
                                firmwareUrl = url;
                                description = desc;
                            } else if (newMainVersion == mainVersion && newSubVersion >= subVersion) {
                                subVersion = newSubVersion;
                                firmwareUrl = url;
                                description = desc;
                            }
                        }

                        // An empty list, or one with only null entries, yields "V0.0" with an
                        // empty description and URL.
                        String serverVersion = "V" + mainVersion + "." + subVersion;
                        setFirmwareInfo(serverVersion, description, firmwareUrl);
                        subscriber.onNext(serverVersion);
                    }
                    subscriber.onCompleted();
                } catch (IOException e) {
                    // Only IOException becomes onError. The subscriber ignores errors, so a failed
                    // load leaves the previously stored info in place.
                    subscriber.onError(e);
                }
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(String serverVersion) {
                        onVersionReady(serverVersion);
                    }

                    public void onVersionReady(String serverVersion) {
                    }
                });
    }

    /**
     * Overrides must call super, otherwise the getters will not return the loaded values.
     */
    @CallSuper
    protected void setFirmwareInfo(String version, String desc, String url) {
        this.firmwareDescription = desc;
        this.firmwareVersion = version;
        this.firmwareUrl = url;
    }

    /**
     * Runs on an IO scheduler thread and may block. Returning null means the stored info is not
     * updated.
     */
    protected abstract List<SprintFirmware> loadFirmwareList() throws IOException;

    public void setVersion(String firmwareVersion) {
        this.firmwareVersion = firmwareVersion;
    }

    public void setDescription(String description) {
        this.firmwareDescription = description;
    }

    public void setFirmwareUrl(String firmwareUrl) {
        this.firmwareUrl = firmwareUrl;
    }

    @Override
    public String getVersion() {
        return firmwareVersion;
    }

    @Override
    public String getDescription() {
        return firmwareDescription;
    }

    @Override
    public Uri getFirmwareUri() {
        // A null URL gives a null Uri instead of being parsed.
        return firmwareUrl != null ? Uri.parse(firmwareUrl) : null;
    }

    /**
     * Unsubscribe the loadSubscription.
     */
    @Override
    @CallSuper
    public void cancel() {
        // Clearing the field means a second call to cancel does nothing.
        if (loadSubscription != null) {
            loadSubscription.unsubscribe();
            loadSubscription = null;
        }
    }
}
