/*
 * Builds medal visuals. setLevelBadge maps a level to a label and background. combineMedalBitmaps
 * synchronously loads each medal image, draws them side by side on one canvas and scales the strip
 * to a target height. loadMedalImage runs that combination on the RxJava io scheduler, delivers
 * the bitmap on the main thread, and stores the Subscription in the ImageView's tag so a newer
 * call cancels an older one still in progress for that view.
 */
package im.xingzhe.util.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import im.xingzhe.R;
import im.xingzhe.model.json.UserAvatarMedal;
import im.xingzhe.util.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MedalUtil {

    /**
     * Levels come in groups of three that share a background, such as 1–3 and 4–6. Any level
     * outside 1–15 falls through the switch and leaves the TextView's text and background
     * untouched.
     */
    public static void setLevelBadge(TextView tvLevel, int level) {
        switch (level) {
            case 1:
                tvLevel.setText("Lv.1");
                tvLevel.setBackgroundResource(R.drawable.level_1_3);
                break;
            case 2:
                tvLevel.setBackgroundResource(R.drawable.level_1_3);
                tvLevel.setText("Lv.2");
                break;
            case 3:
                tvLevel.setBackgroundResource(R.drawable.level_1_3);
                tvLevel.setText("Lv.3");
                break;
            case 4:
                tvLevel.setBackgroundResource(R.drawable.level_4_6);
                tvLevel.setText("Lv.4");
                break;
            case 5:
                tvLevel.setBackgroundResource(R.drawable.level_4_6);
                tvLevel.setText("Lv.5");
                break;
            case 6:
                tvLevel.setBackgroundResource(R.drawable.level_4_6);
                tvLevel.setText("Lv.6");
                break;
            case 7:
                tvLevel.setBackgroundResource(R.drawable.level_7_9);
                tvLevel.setText("Lv.7");
                break;
            case 8:
                tvLevel.setBackgroundResource(R.drawable.level_7_9);
                tvLevel.setText("Lv.8");
                break;
            case 9:
                tvLevel.setBackgroundResource(R.drawable.level_7_9);
                tvLevel.setText("Lv.9");
                break;
            case 10:
                tvLevel.setBackgroundResource(R.drawable.level_10_12);
                tvLevel.setText("Lv.10");
                break;
            case 11:
                tvLevel.setBackgroundResource(R.drawable.level_10_12);
                tvLevel.setText("Lv.11");
                break;
            case 12:
                tvLevel.setBackgroundResource(R.drawable.level_10_12);
                tvLevel.setText("Lv.12");
                break;
            case 13:
                tvLevel.setBackgroundResource(R.drawable.level_13_15);
                tvLevel.setText("Lv.13");
                break;
            case 14:
                tvLevel.setBackgroundResource(R.drawable.level_13_15);
                tvLevel.setText("Lv.14");
                break;
            case 15:
                tvLevel.setBackgroundResource(R.drawable.level_13_15);
                tvLevel.setText("Lv.15");
        }
    }

    /**
     * UIL load bitmap not in main thread
     *
     * @param medals
     * @param targetHeight
     * @return
     */
    public static Bitmap combineMedalBitmaps(List<UserAvatarMedal> medals, int targetHeight) {
        // Returns null for a null or empty list, and also later when no image loads, so callers
        // must handle a null bitmap.
        if (medals == null || medals.isEmpty()) return null;
        final int medalNum = medals.size();
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.medal_defalut)
                .showImageOnFail(R.drawable.medal_defalut)
                .showImageOnLoading(R.drawable.medal_defalut)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        ArrayList<Bitmap> bitmaps = new ArrayList<>(medalNum);
        int profileMedalsWidth1 = 0;
        for (int i = 0; i < medalNum; i++) {

            // Null entries are skipped, so the strip can hold fewer images than the list has
            // entries.
            if (medals.get(i) == null) continue;

            // The "!medalSmall" suffix is appended to every medal URL before it is loaded.
            String url = medals.get(i).getUrl() + "!medalSmall";
            // loadImageSync blocks until the image is fetched, from cache or network. This is why
            // the method has to run off the main thread.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, options);

            if (bitmap != null) {
                profileMedalsWidth1 += bitmap.getWidth();
                bitmaps.add(bitmap);
            }
        }

        if (bitmaps.isEmpty()) return null;
        // The canvas height comes from the first loaded bitmap only. A taller later medal is cut
        // off at the bottom and a shorter one leaves transparent space below it.
        int height = bitmaps.get(0).getHeight();
        // The gap between medals is 10% of that height. Three 40×40 medals give a margin of 4 and
        // a width of 120 + 2 × 4 = 128.
        int margin = (int) (height * 0.1);
        int width = profileMedalsWidth1 + (bitmaps.size() - 1) * margin;
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(b);
        int left = 0;
        for (Bitmap bitmap : bitmaps) {
            canvas.drawBitmap(bitmap, left, 0, null);
            left += bitmap.getWidth() + margin;
        }

        // Scales the strip while keeping its aspect ratio. With the 128×40 strip and targetHeight
        // 20, the scale is 0.5 and the result is 64×20.
        float scale = targetHeight / (float)height;
        int targetWidth = (int) (width * scale);
        b = BitmapUtils.scaleBitmapTo(b, targetWidth, targetHeight);
        return b;
    }

    /**
     * 在io线程合成勋章图片，在主线程显示。
     *
     * @param medals
     * @param targetHeight
     * @param imageView
     */
    public static void loadMedalImage(List<UserAvatarMedal> medals, final int targetHeight, final ImageView imageView){

        // Clears the old image at once, then cancels any subscription an earlier call stored in
        // the tag, so a slower earlier load cannot replace this one's result.
        imageView.setImageDrawable(null);
        if (imageView.getTag() != null
                && imageView.getTag() instanceof Subscription){
            Subscription lastSb = (Subscription) imageView.getTag();
            if (!lastSb.isUnsubscribed()) {
                lastSb.unsubscribe();
            }
        }

        // subscribeOn(io) makes the flatMap, and so the blocking combineMedalBitmaps, run on the
        // io scheduler. observeOn then moves delivery of the result to the main thread.
        Subscription subscription = Observable.just(medals)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<List<UserAvatarMedal>, Observable<Bitmap>>() {
                    @Override
                    public Observable<Bitmap> call(List<UserAvatarMedal> medals) {
                        return buildBitmapObservable(medals);
                    }

                    public Observable<Bitmap> buildBitmapObservable(List<UserAvatarMedal> medals){
                        return Observable.just(combineMedalBitmaps(medals, targetHeight));
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }

                    public void showBitmap(Bitmap bitmap){
                        // A null result, from no medals or no loadable image, leaves the view
                        // empty after the clearing above.
                        if (bitmap != null){
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });

        // The tag is overwritten with the new subscription, so any other object stored in this
        // view's tag is lost.
        imageView.setTag(subscription);
    }
}
