/*
 * Keeps the launch-screen banners in the local Sugar ORM table and merges a fresh banner list into
 * it. It also caches each banner's image file on disk through DownloadService. Loading filters
 * rows by the current time. Saving matches local rows to incoming ones by server id, so per-banner
 * counters and row ids survive a refresh, and it deletes cached images whose URL changed or whose
 * banner is gone. Images are fetched separately, one banner at a time, through saveLaunchBanner. A
 * reverse-geocoding call stores the current province id in app settings.
 */
package im.xingzhe.mvp.repository;

import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.orm.SugarRecord;
import com.orm.SugarTransactionHelper;

import im.xingzhe.App;
import im.xingzhe.model.database.LaunchBanner;
import im.xingzhe.model.database.Province;
import im.xingzhe.mvp.contract.LaunchBannerStore;
import im.xingzhe.service.DownloadService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;

import java.io.File;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

/**
 * 启动页 Banner 的本地存储与图片下载
 */

public class BannerRepository implements LaunchBannerStore {

    @Override
    public List<LaunchBanner> loadLaunchBanners() {
        // Both bounds use the same instant, so a banner is active when START_TIME <= now <
        // END_TIME, with the end exclusive. Results are ordered by ascending SHOW_TIME, and ties
        // go to the newest CREATE_TIME first.
        final long currTime = System.currentTimeMillis();
        return SugarRecord.find(LaunchBanner.class, "START_TIME<=? and END_TIME>?",
                new String[]{String.valueOf(currTime), String.valueOf(currTime)},
                null, "SHOW_TIME ASC, CREATE_TIME DESC", null);
    }

    @Override
    public void saveLaunchBanners(final List<LaunchBanner> banners) {
        // Local rows are read before the transaction opens, and this list is the snapshot the
        // merge below compares against.
        final List<LaunchBanner> allBanners = SugarRecord.listAll(LaunchBanner.class);

        SugarTransactionHelper.doInTransaction(new SugarTransactionHelper.Callback() {
            @Override
            public void manipulateInTransaction() {
                // 先处理服务器上已删除的，或者更新的Banner
                for (LaunchBanner localB : allBanners) {
                    LaunchBanner remoteB = findMatchingBanner(banners, localB);
                    if (remoteB != null) {
                        if (!TextUtils.equals(remoteB.getImageUrl(), localB.getImageUrl())) {
                            deleteBannerImage(localB);
                        }
                        // Copying show time, launch count and the local row id onto the incoming
                        // object makes the later save() update the existing row instead of
                        // inserting a second one. It also keeps the locally tracked counters over
                        // whatever the incoming object holds.
                        remoteB.setShowTime(localB.getShowTime());
                        remoteB.setLaunchCount(localB.getLaunchCount());

                        remoteB.setId(localB.getId());
                    } else {
                        // remote has del banner
                        deleteBannerImage(localB);
                        // This local banner's server id is absent from the new list, so its image
                        // and its row are both removed.
                        localB.delete();
                    }
                }

                // 保存新的Banner
                for (LaunchBanner b : banners) {
                    // Matched banners update their existing rows through the copied id, and
                    // unmatched ones are inserted as new rows.
                    b.save();
                }
            }
        });
    }

    private void deleteBannerImage(LaunchBanner b) {
        File bannerImg = b.getBannerImageFile();
        // The banner may have no image file path, and a missing file is skipped.
        if (null != bannerImg && bannerImg.exists()) {
            bannerImg.delete();
        }
    }

    @Override
    public void filterBannersByLocation(double lat, double lon) {
        // Runs on the main thread and changes no banners. Only the reverse-geocode result is used:
        // the province name is mapped to an id, and a positive id is stored under
        // "last_province_id".
        Observable.just(new LatLng(lat, lon))
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe(new Action1<LatLng>() {
                @Override
                public void call(LatLng latLng) {
                    reverseGeocodeLocation(latLng);
                }

                private void reverseGeocodeLocation(LatLng latLng) {
                    final GeoCoder gc = GeoCoder.newInstance();
                    gc.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
                        @Override
                        public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                            // 地理反编码 用不到地理编码
                        }

                        @Override
                        public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
                            // The geocoder is released as soon as its single answer arrives, so
                            // each call creates its own instance.
                            gc.destroy();
                            if (result != null) {
                                ReverseGeoCodeResult.AddressComponent addressDetail = result.getAddressDetail();
                                if (addressDetail != null) {
                                    final long id = Province.getProvinceIdByName(addressDetail.province);
                                    if(id > 0){
                                        ((BaseSharedPreference) AppSettings.getInstance()).putValue("last_province_id",id);
                                    }
                                }
                            }
                        }
                    });
                    gc.reverseGeoCode(new ReverseGeoCodeOption().location(latLng));
                }
            });
    }

    /**
     * 在指定的列表中找到和localBanner serverId匹配的Banner
     */
    private LaunchBanner findMatchingBanner(List<LaunchBanner> banners, LaunchBanner localB) {
        for(LaunchBanner newB : banners) {
            // The first banner with the same server id wins, so if the incoming list holds
            // duplicates the later ones are never matched.
            if (localB.getServerId() == newB.getServerId()) {
                return newB;
            }
        }
        return null;
    }

    @Override
    public void saveLaunchBanner(LaunchBanner launchBanner) {
        final File bannerImg = launchBanner.getBannerImageFile();
        if (bannerImg == null) {
            return;
        }

        final String imgPath = launchBanner.getImageUrl();
        // A zero-length file counts as a failed earlier download and is replaced. A non-empty
        // existing file is kept, and nothing is downloaded for it.
        if (bannerImg.exists() && bannerImg.length() <= 0) {
            // empty file, download again
            bannerImg.delete();
            downloadImageTo(imgPath, bannerImg);
        } else if(!bannerImg.exists()) {
            downloadImageTo(imgPath, bannerImg);
        }
    }

    private void downloadImageTo(String imgPath, File bannerImg) {
        // Everything from the last "!" on is stripped before a fixed suffix is appended, so
        // "a/b.jpg!old" and "a/b.jpg" both request "a/b.jpg!/fw/750/quality/75".
        int l = imgPath.lastIndexOf("!");
        String url = (l != -1) ? imgPath.substring(0, l) : imgPath;

        DownloadService.startDownload(App.getInstance(), url + "!/fw/750/quality/75", bannerImg.getAbsolutePath());
    }

}
