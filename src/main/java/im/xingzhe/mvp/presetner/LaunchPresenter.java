/*
 * Does launch-time work on a dedicated HandlerThread and picks which launch banner to show. The
 * constructor starts the thread. expand posts a database check that reloads all City records when
 * the record with a fixed id is missing. collapse posts banner selection, which updates the chosen
 * banner's show counters and hands it to the view on the UI thread. Both post to the same looper,
 * so their work runs in call order, and after toggle quits that thread new posts no longer run.
 */
package im.xingzhe.mvp.presetner;

import android.app.Activity;
import android.os.Handler;
import android.os.HandlerThread;

import com.orm.SugarRecord;
import com.orm.query.Select;

import im.xingzhe.model.database.City;
import im.xingzhe.model.database.LaunchBanner;
import im.xingzhe.model.database.User;
import im.xingzhe.mvp.presetner.compare.CollapsiblePresenter;
import im.xingzhe.mvp.repository.BannerRepository;
import im.xingzhe.mvp.contract.LaunchBannerStore;
import im.xingzhe.mvp.view.compare.LaunchBannerView;

import java.io.File;
import java.util.Calendar;
import java.util.List;

/**
 * 引导页业务逻辑执行单元。
 */

public class LaunchPresenter implements CollapsiblePresenter {


    private LaunchBannerView view;

    private LaunchBannerStore bannerRepo;

    private HandlerThread workerThread;
    private Handler workerHandler;


    public LaunchPresenter(LaunchBannerView view) {
        this.view = view;
        bannerRepo = new BannerRepository();
        workerThread = new HandlerThread("launch-thread");
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());
    }

    @Override
    public void expand() {
        // launch.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                // check db.
                Select.from(User.class)
                        .count();

                // If the record with this fixed id is absent, the whole City table is cleared and
                // imported again, so existing rows are replaced rather than merged.
                City city = City.getById(412);
                if (city == null) {
                    SugarRecord.deleteAll(City.class);
                    City.importDatas();
                }
            }
        });


    }

    @Override
    public void collapse() {
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                List<LaunchBanner> datas = bannerRepo.loadLaunchBanners();
                LaunchBanner target = null;
                Calendar c = Calendar.getInstance();
                c.setTimeInMillis(System.currentTimeMillis());
                final int year = c.get(Calendar.YEAR);
                final int dayOfYear = c.get(Calendar.DAY_OF_YEAR);

                for (LaunchBanner item : datas) {
                    c.setTimeInMillis(item.getShowTime());
                    // True when the last show time falls on an earlier calendar day than today,
                    // e.g. a banner last shown on day 100 of this year is stale on day 101.
                    boolean needReset = year > c.get(Calendar.YEAR)
                            || (year == c.get(Calendar.YEAR) && dayOfYear > c.get(Calendar.DAY_OF_YEAR));
                    // A stale banner whose quota was used up gets its counter reset, so each
                    // banner can again be shown up to its show count on a new day.
                    if (needReset && item.getLaunchCount() >= item.getShowCount()) {
                        // 说明上个展示日期已经过期。
                        item.setLaunchCount(0);
                    }
                    // A non-default banner also needs its image file on disk. The first banner in
                    // list order that has quota left, and a file where one is needed, wins, and
                    // the loop stops there.
                    if (item.getType() != 2300) {
                        // 尝试获取对应的图片。
                        File file = item.getBannerImageFile();
                        if (file != null && file.exists() && item.getLaunchCount() < item.getShowCount()) {
                            target = item;
                            // 记录当前时间。
                            item.setShowTime(System.currentTimeMillis());
                            item.setLaunchCount(item.getLaunchCount() + 1);
                            item.save();
                            break;
                        }
                    } else {
                        // 默认引导页：仅在展示次数内使用。
                        if (item.getLaunchCount() < item.getShowCount()) {
                            // The default banner needs no image, only remaining quota.
                            target = item;
                            // 记录当前时间。
                            item.setShowTime(System.currentTimeMillis());
                            item.setLaunchCount(item.getLaunchCount() + 1);
                            item.save();
                            break;
                        }
                    }
                }
                // Copied to a final local so the UI-thread Runnable can capture it; it is null
                // when no banner qualified.
                final LaunchBanner launchBanner = target;
                Activity activity = view.getLaunchActivity();
                // With no activity the choice is not shown, though the chosen banner's counters
                // were already saved.
                if (activity != null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            view.showLaunchBanner(launchBanner);
                        }
                    });
                }
            }
        });
    }

    @Override
    public void toggle() {
        // destroy.
        workerThread.quit();
    }
}
