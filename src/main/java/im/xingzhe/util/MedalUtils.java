/*
 * Turns medal data into picture URLs and level tiers, binds medal icons and plate numbers into
 * views, and opens MedalDetailActivity. A medal's picture list always starts with the expired
 * picture, followed by the URLs from its detail JSON, and getMedalPicForLevel picks from it by
 * tier. Most binding methods split a semicolon-separated URL string across up to three ImageViews
 * with ids addMedalShowOne to addMedalShowThree; showUserMedals instead reuses a parent's children
 * and adds more as needed. Medal clicks lead to openMedalDetail, which uses a locally stored Medal
 * if there is one. Otherwise it fetches, parses and saves the medal on an io thread, then starts
 * the activity on the main thread.
 */
package im.xingzhe.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.MedalDetailActivity;
import im.xingzhe.activity.WebActivity;
import im.xingzhe.model.database.Medal;
import im.xingzhe.model.json.UserAvatarMedal;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.image.ImageHelper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class MedalUtils {

    /**
     * The result has one entry per detail object plus the expired picture at index 0, so a detail
     * array of three objects gives four URLs. If the JSON fails partway, the URLs parsed before
     * the failure are kept.
     */
    public static List<String> getMedalPicUrls(Medal medal) {
        String detailJson = medal.getDetail();
        List<String> urls = new ArrayList<>();

        urls.add(medal.getExpiredPic());

        try {
            JSONArray jsonArray = new JSONArray(detailJson);

            for (int i = 0; i < jsonArray.length(); i++) {
                urls.add(JsonUtils.getString("url", jsonArray.getJSONObject(i)));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return urls;
    }

    public static String getMedalPicForLevel(int level, Medal medal) {
        List<String> picUrls = getMedalPicUrls(medal);

        // Four entries means the expired picture plus three detail URLs.
        if (picUrls.size() < 4) {
            return null;
        }

        String levelUrl = null;

        // Tier 0 uses the expired picture at index 0, tier 1 uses index 3, tier 2 uses index 2 and
        // tier 3 uses index 1. Example: level 150 is tier 1, so the third detail URL (index 3) is
        // returned; level 50 returns the expired picture. Entries past index 3 are never used.
        switch (getLevelTier(level)) {
            case 0:
                levelUrl = picUrls.get(0);
                break;
            case 1:
                levelUrl = picUrls.get(3);
                break;
            case 2:
                levelUrl = picUrls.get(2);
                break;
            default:
                levelUrl = picUrls.get(1);
                break;
        }

        return levelUrl;
    }

    /**
     * Ranges: below 100 is 0 (negatives included), 100 to 299 is 1, 300 to 999 is 2, and 1000 or
     * more is 3.
     */
    public static int getLevelTier(int level) {
        int tier = 0;
        if (level < 100) {
            tier = 0;
        } else if (level >= 100 && level < 300) {
            tier = 1;
        } else if (level >= 300 && level < 1000) {
            tier = 2;
        } else {
            tier = 3;
        }

        return tier;
    }

    /**
     * Below 100 gives 100, 100 to 299 gives 300, and any level of 300 or more gives 1000,
     * including levels already at or above 1000.
     */
    public static int getNextLevelThreshold(int level) {
        int nextLevelThreshold = 0;

        if (level < 100) {
            nextLevelThreshold = 100;
        } else if (level >= 100 && level < 300) {
            nextLevelThreshold = 300;
        } else {
            nextLevelThreshold = 1000;
        }

        return nextLevelThreshold;
    }

    /**
     * Returns null for a null parent or one with no children. Otherwise it returns the matching
     * ImageViews in One, Two, Three order, which may be fewer than three or empty. findViewById
     * searches all descendants, and views with these ids that are not ImageViews are skipped.
     */
    public static ImageView[] findMedalShowViews(ViewGroup parent) {
        if (parent != null && parent.getChildCount() > 0) {
            ArrayList<ImageView> imageViews = new ArrayList<>();

            View one = parent.findViewById(R.id.addMedalShowOne);
            if (one != null && one instanceof ImageView) {
                imageViews.add(((ImageView) one));
            }

            View two = parent.findViewById(R.id.addMedalShowTwo);
            if (two != null && two instanceof ImageView) {
                imageViews.add(((ImageView) two));
            }

            View three = parent.findViewById(R.id.addMedalShowThree);
            if (three != null && three instanceof ImageView) {
                imageViews.add(((ImageView) three));
            }

            return imageViews.toArray(new ImageView[imageViews.size()]);

        }

        return null;
    }

    /**
     * medalUrl和奖牌文本url是分号分隔
     */
    public static String[] splitSemicolonList(String semicolonList) {
        if (semicolonList == null || TextUtils.isEmpty(semicolonList)) {
            return null;
        }

        // String.split drops trailing empty pieces but keeps leading ones, so "a;b;" gives two
        // entries while ";a" gives an empty first entry.
        return semicolonList.split(";");
    }

    /**
     * A null parent is ignored. A null or empty list removes every child rather than hiding it, so
     * the next call builds the icons from scratch.
     */
    public static void showUserMedals(ViewGroup parent, List<UserAvatarMedal> userMedals) {
        if (parent == null) {
            return;
        }

        if (userMedals == null || userMedals.isEmpty()) {
            parent.removeAllViews();
            return;
        }

        Context context = parent.getContext();
        // The array is sized to the child count. Slots for children that are not ImageViews stay
        // null, so a medal at that position gets a new ImageView appended at the end.
        ImageView[] imageViews = new ImageView[parent.getChildCount()];
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof ImageView) {
                imageViews[i] = (ImageView) child;
            }
        }

        // Children past userMedals.size() are hidden.
        for (int i = 0; i < Math.max(userMedals.size(), imageViews.length); i++) {
            // Example: two medals and three child ImageViews bind children 0 and 1 and hide child
            // 2. Four medals and three children bind all three and create a fourth view.
            final UserAvatarMedal medal = i < userMedals.size() ? userMedals.get(i) : null;
            ImageView imageView = i < imageViews.length ? imageViews[i] : null;

            if (medal == null) {
                if (imageView != null) {
                    imageView.setVisibility(View.GONE);
                }
                continue;
            }

            if (imageView == null) {
                // A created view is 23dp square with 4dp left padding, and shows the placeholder
                // drawable until loadMedalImage replaces it.
                imageView = new ImageView(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(DensityUtil2.dp2px(23.0F), DensityUtil2.dp2px(23.0F));
                imageView.setPadding(DensityUtil2.dp2px(4.0F), 0, 0, 0);
                imageView.setImageResource(R.drawable.medal_defalut);
                imageView.setLayoutParams(params);
                parent.addView(imageView);
            } else {
                imageView.setVisibility(View.VISIBLE);
            }

            loadMedalImage(context, medal.getUrl(), imageView);

            // Each listener captures its own final medal, so a click opens the detail page for the
            // medal shown in that view.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMedalDetail(v.getContext(), medal.getMedalId(), medal.getMedalLevel());
                }
            });
        }

    }

    /**
     * An empty URL hides the view and clears its drawable, so a reused view does not keep showing
     * an older medal.
     */
    public static void loadMedalImage(Context context, String url, ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            imageView.setImageDrawable(null);
        } else {
            imageView.setVisibility(View.VISIBLE);
            ImageHelper.load(context, url, imageView, 2);
        }
    }

    /**
     * Returns before touching the plate when no ImageViews are passed. URLs are matched to views
     * by index: extra URLs are ignored and extra views are hidden.
     */
    public static void showPlateAndMedals(String medalUrls, @Nullable String plate, TextView plateTv, ImageView... medalTvs) {
        if (medalTvs == null || medalTvs.length == 0) {
            return;
        }

        String[] medalUrlsArray = null;

        if (!TextUtils.isEmpty(medalUrls)) {
            medalUrlsArray = medalUrls.split(";");
        }

        for (int i = 0; i < medalTvs.length; i++) {
            if (medalUrlsArray != null && i < medalUrlsArray.length) {
                medalTvs[i].setVisibility(View.VISIBLE);
                BikeLogger.logDebug("hh", medalUrlsArray[i] + "!medalSmall");
                ImageHelper.load(null, medalUrlsArray[i], medalTvs[i], 2);
            } else {
                medalTvs[i].setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(plate)) {
            plateTv.setVisibility(View.GONE);
        } else {
            plateTv.setVisibility(View.VISIBLE);
            plateTv.setText(plate);
            // Plates shorter than 5 characters use 10dp text and longer ones use 8dp; for example,
            // "A123" gets 10 and "A1234" gets 8.
            plateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, plate.length() < 5 ? 10 : 8);
        }
    }

    /**
     * Finds the same three ids as findMedalShowViews, then fills them from the semicolon-separated
     * URL string. When userMedals is given, the entry at each index backs that view's click. The
     * plate view is hidden when the plate is empty or the view is not a TextView.
     */
    public static void bindPlateAndMedals(String medalUrls, ViewGroup parent, @Nullable String plate, final Context context, List<UserAvatarMedal> userMedals) {
        ArrayList<ImageView> imageViews = new ArrayList<>();
        View one = parent.findViewById(R.id.addMedalShowOne);
        if (one != null && one instanceof ImageView) {
            imageViews.add(((ImageView) one));
        }

        View two = parent.findViewById(R.id.addMedalShowTwo);
        if (two != null && two instanceof ImageView) {
            imageViews.add(((ImageView) two));
        }

        View three = parent.findViewById(R.id.addMedalShowThree);
        if (three != null && three instanceof ImageView) {
            imageViews.add(((ImageView) three));
        }

        if (!imageViews.isEmpty()) {
            String[] medalUrlsArray = null;

            if (!TextUtils.isEmpty(medalUrls)) {
                medalUrlsArray = medalUrls.split(";");
            }

            for (int i = 0; i < imageViews.size(); i++) {
                if (medalUrlsArray != null && i < medalUrlsArray.length) {
                    imageViews.get(i).setVisibility(View.VISIBLE);
                    ImageHelper.load(null, medalUrlsArray[i], imageViews.get(i), 2);

                    // Without userMedals, views keep whatever click listener was set on them
                    // earlier.
                    if (userMedals != null) {
                        final UserAvatarMedal medal = userMedals.get(i);
                        imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMedalDetail(context, medal.getMedalId(), medal.getMedalLevel());
                            }
                        });
                    }

                } else {
                    imageViews.get(i).setVisibility(View.GONE);
                }
            }
        }

        View plateView = parent.findViewById(R.id.user_plate_number);
        if (plateView != null) {
            if (!TextUtils.isEmpty(plate) && plateView instanceof TextView) {
                TextView plateTv = (TextView) plateView;
                plateTv.setText(plate);
                plateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, plate.length() < 5 ? 10 : 8);
                plateView.setVisibility(View.VISIBLE);
            } else {
                plateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Same medal binding as bindPlateAndMedals; the plate additionally gets its background and
     * text colour from isPro.
     */
    public static void bindPlateAndMedalsStyled(String medalUrls, ViewGroup parent, @Nullable String plate, @Nullable boolean isPro, final Context context, List<UserAvatarMedal> userMedals) {
        ArrayList<ImageView> imageViews = new ArrayList<>();
        View one = parent.findViewById(R.id.addMedalShowOne);
        if (one != null && one instanceof ImageView) {
            imageViews.add(((ImageView) one));
        }

        View two = parent.findViewById(R.id.addMedalShowTwo);
        if (two != null && two instanceof ImageView) {
            imageViews.add(((ImageView) two));
        }

        View three = parent.findViewById(R.id.addMedalShowThree);
        if (three != null && three instanceof ImageView) {
            imageViews.add(((ImageView) three));
        }

        if (!imageViews.isEmpty()) {
            String[] medalUrlsArray = null;

            if (!TextUtils.isEmpty(medalUrls)) {
                medalUrlsArray = medalUrls.split(";");
            }

            for (int i = 0; i < imageViews.size(); i++) {
                if (medalUrlsArray != null && i < medalUrlsArray.length) {
                    imageViews.get(i).setVisibility(View.VISIBLE);
                    ImageHelper.load(null, medalUrlsArray[i], imageViews.get(i), 2);

                    if (userMedals != null) {
                        final UserAvatarMedal medal = userMedals.get(i);
                        imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                openMedalDetail(context, medal.getMedalId(), medal.getMedalLevel());
                            }
                        });
                    }

                } else {
                    imageViews.get(i).setVisibility(View.GONE);
                }
            }
        }

        View plateView = parent.findViewById(R.id.user_plate_number);
        if (plateView != null) {
            if (!TextUtils.isEmpty(plate) && plateView instanceof TextView) {
                TextView plateTv = (TextView) plateView;
                plateTv.setText(plate);
                plateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, plate.length() < 5 ? 10 : 8);

                int bgResId = R.drawable.ic_plate_number_default;
                int textColorResId = R.color.global_blue_color;
                // The pro style swaps the plate drawable and text colour and adds 2dp left and 5dp
                // top padding.
                if (isPro) {
                    bgResId = R.drawable.ic_plate_number_small_pro;
                    textColorResId = R.color.pro_plate_text_color;
                    plateView.setPadding(DensityUtil2.dp2px(2.0F), DensityUtil2.dp2px(5.0F), 0, 0);
                }
                plateTv.setTextColor(context.getResources().getColor(textColorResId));
                plateTv.setBackgroundResource(bgResId);

                plateView.setVisibility(View.VISIBLE);
            } else {
                plateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 优先使用本地数据, 本地数据没有时，通过接口获取
     */
    public static void openMedalDetail(final Context context, long medalId, int medalLevel) {
        // With a local copy, the activity starts immediately on the calling thread, with ismm set
        // to 1 as in the network path.
        Medal medal = Medal.getById(medalId);
        if (medal == null) {
            Call call = ApiClient2.getMedalDetail(medalId, medalLevel);

            // NetSubscribe runs the call and emits the response body on an io thread. Parsing and
            // saving happen there, and observeOn moves delivery to the main thread before
            // startActivity. Because onError is empty, a network failure opens nothing and shows
            // nothing.
            Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                    .flatMap(new Func1<String, Observable<Medal>>() {
                        @Override
                        public Observable<Medal> call(String responseString) {
                            return parseMedal(responseString);
                        }

                        public Observable<Medal> parseMedal(final String jsonResult) {

                            Medal medal = null;
                            try {
                                JSONObject jsonResp = new JSONObject(jsonResult);
                                JSONObject medalJson = JsonUtils.getJSONObject("data", jsonResp);
                                if (medalJson != null) {
                                    medal = new Medal(medalJson);
                                    medal.setIsmm(1);
                                    medal.save();
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // When "data" is missing or parsing fails, null is emitted and the
                            // detail activity is not opened.
                            return Observable.just(medal);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<Medal>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Medal medal) {

                            if (medal != null) {
                                showMedalDetail(medal);
                            }
                        }

                        public void showMedalDetail(Medal medal) {
                            Intent intent = new Intent(context, MedalDetailActivity.class);
                            intent.putExtra("medal", medal);
                            context.startActivity(intent);
                        }
                    });

        } else {
            medal.setIsmm(1);
            Intent intent = new Intent(context, MedalDetailActivity.class);
            intent.putExtra("medal", medal);
            context.startActivity(intent);
        }

    }

    /**
     * 通过接口获取, 不查本地
     */
    public static void fetchAndShowMedalDetail(final Context context, long medalId, int medalLevel) {
        // Always fetches from the network, even when a local copy exists. Unlike openMedalDetail,
        // it saves the parsed medal without setting ismm.
        Call call = ApiClient2.getMedalDetail(medalId, medalLevel);

        Observable.create(new NetSubscribe(call)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Medal>>() {
                    @Override
                    public Observable<Medal> call(String responseString) {
                        return parseMedal(responseString);
                    }

                    public Observable<Medal> parseMedal(final String jsonResult) {

                        Medal medal = null;
                        try {
                            JSONObject jsonResp = new JSONObject(jsonResult);
                            JSONObject medalJson = JsonUtils.getJSONObject("data", jsonResp);
                            if (medalJson != null) {
                                medal = new Medal(medalJson);
                                medal.save();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return Observable.just(medal);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Medal>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Medal medal) {

                        // A null medal means "data" was missing or the JSON failed to parse, so no
                        // activity opens. Request errors reach the empty onError and are likewise
                        // dropped.
                        if (medal != null) {
                            showMedalDetail(medal);
                        }
                    }

                    public void showMedalDetail(Medal medal) {
                        Intent intent = new Intent(context, MedalDetailActivity.class);
                        intent.putExtra("medal", medal);
                        context.startActivity(intent);
                    }
                });
    }

    /**
     * medalsArray must be non-null. Elements that are not JSON objects are skipped, so three
     * elements with one bad entry give two medals. An empty result is returned as null, not as an
     * empty list.
     */
    public static List<UserAvatarMedal> parseUserAvatarMedals(JSONArray medalsArray) {
        List<UserAvatarMedal> userMedals = new ArrayList<>();
        if (medalsArray.length() > 0) {
            for (int i = 0; i < medalsArray.length(); i++) {
                try {
                    userMedals.add(new UserAvatarMedal(medalsArray.getJSONObject(i)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return userMedals.size() > 0 ? userMedals : null;
    }

    /**
     * forPro picks which of two web pages and titles WebActivity receives.
     */
    public static void openInfoPage(Context context, boolean forPro) {
        Intent intent = new Intent(context, WebActivity.class);
        if (forPro) {
            intent.putExtra("web_url", "http://cdn.example/webapp/v2.8/index.html#C");
            intent.putExtra("title", "排行榜热度说明");
        } else {
            intent.putExtra("web_url", "http://cdn.example/webapp/v2.8/index.html#B");
            intent.putExtra("title", "俱乐部更新说明");
        }
        context.startActivity(intent);
    }
}
