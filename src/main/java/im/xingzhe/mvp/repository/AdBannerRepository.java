/*
 * Wraps reading and writing an ADBanner at a file path as RxJava observables whose work runs on
 * the io scheduler. Loading wraps the path and calls readBanner inside flatMap, so the read
 * happens only on subscription. Saving writes the given banner to dstPath and then emits that same
 * banner, so callers can chain on it.
 */
package im.xingzhe.mvp.repository;

import im.xingzhe.model.json.ADBanner;
import im.xingzhe.mvp.contract.AdBannerSource;

import rx.Observable;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AdBannerRepository implements AdBannerSource {

    @Override
    public Observable<ADBanner> loadAdBanner(String path) {
        return Observable.just(path)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ADBanner>>() {
                    @Override
                    public Observable<ADBanner> call(String dstPath) {
                        return Observable.just(ADBanner.readBanner(dstPath));
                    }
                });
    }

    @Override
    public Observable<ADBanner> saveAdBanner(final String dstPath, ADBanner adBanner) {
        return Observable
                .just(adBanner)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<ADBanner, Observable<ADBanner>>() {
                    @Override
                    public Observable<ADBanner> call(ADBanner adBanner) {
                        // The write finishes before emission, so a subscriber sees the banner only
                        // after saveBanner has returned.
                        ADBanner.saveBanner(adBanner, dstPath);
                        return Observable.just(adBanner);
                    }
                });
    }
}
