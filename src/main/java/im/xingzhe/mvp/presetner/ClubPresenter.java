/*
 * Wraps the club endpoints of ApiClient2 in RxJava Observables that subscribe on the io scheduler
 * and parse responses with the shared Gson or org.json, leaving the observing thread to callers
 * except in the methods that take a Subscriber, which deliver on the main thread. Club news and
 * comments waiting in the local post queue are written with fastjson, read back when club info
 * loads and merged at the front of the news flow. The pendingNews and pendingComments lists
 * remember what was merged, so later reloads can take those items out and merge the queue's
 * current contents again. The home club list is cached under sub-type 1 and reused for local
 * lookups such as the main team, whose id is stored on the user as "title:id". A static registry
 * passes chat and push messages to weakly held ClubListener objects on the main thread;
 * registerListener installs the message sources and release removes them.
 */
package im.xingzhe.mvp.presetner;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.deserializer.ExtraProcessor;
import com.alibaba.fastjson.serializer.NameFilter;
import com.alibaba.fastjson.serializer.SerializeFilter;
import com.alibaba.fastjson.serializer.ValueFilter;
import com.baidu.mapapi.model.LatLng;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.chat.ChatClient;
import im.xingzhe.common.cache.CacheEntity;
import im.xingzhe.common.cache.CacheManager;
import im.xingzhe.common.cache.CacheType;
import im.xingzhe.mvp.contract.PostQueueStore;
import im.xingzhe.mvp.repository.PostQueueModel;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Event;
import im.xingzhe.model.database.PostQueue;
import im.xingzhe.model.database.Province;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.Club;
import im.xingzhe.model.json.MemberContainer;
import im.xingzhe.model.json.club.ClubEventV4;
import im.xingzhe.model.json.club.ClubHomeV4;
import im.xingzhe.model.json.club.ClubInfoV4;
import im.xingzhe.model.json.club.ClubNews;
import im.xingzhe.model.json.club.ClubNewsDeserializer;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.model.json.club.MemberV4;
import im.xingzhe.model.json.club.NewsComment;
import im.xingzhe.model.json.club.NewsLiker;
import im.xingzhe.model.json.club.NewsText;
import im.xingzhe.model.json.club.PostClubNews;
import im.xingzhe.model.json.club.RecommendedTagV4;
import im.xingzhe.model.push.TransmitMessage;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.network.XingzheApi;
import im.xingzhe.service.PostQueueService;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.TransmitMessageManager;
import im.xingzhe.util.club.ClubUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.FuncN;
import rx.schedulers.Schedulers;

import upyun.api.utils.UpYunException;

/**
 * Instances come only from getInstance, so the pending lists and the post queue model below are
 * shared by every caller in the process.
 */
public class ClubPresenter {

    /**
     * In sortMembers and sortClubs, level 0 sorts first and level 1 second, and any other level
     * keeps its relative order after them; toClubV4 always assigns level 2.
     */
    public static final int LEVEL_ZERO = 0;
    public static final int LEVEL_ONE = 1;
    public static final int LEVEL_TWO = 2;
    public static final int LEVEL_THREE = 3;
    public static final int LEVEL_FOUR = 4;

    public static final String CLUB_ID = "club_id";
    public static final int TYPE_TEN = 10;
    public static final int STATE_ZERO = 0;
    public static final int STATE_FOUR = 4;
    public static final int STATE_FIVE = 5;
    public static final int STATE_SIX = 6;
    public static final int STATE_SEVEN = 7;
    public static final int TYPE_NINE_EXTRA = 9;

    public static final int MODE_ZERO = 0;
    public static final int TYPE_NINE = 9;
    public static final int TYPE_ELEVEN = 11;

    public static final int ORDER_ZERO = 0;
    public static final int ORDER_ONE = 1;
    public static final int ORDER_TWO = 2;

    public static final int RANK_ZERO = 0;
    public static final int RANK_ONE = 1;
    public static final int RANK_FOUR = 4;

    public static final String EXTRA_CLUB_ID = "club_id";
    public static final String EXTRA_LEVEL = "extra_level";
    public static final String EXTRA_MEMBERS_COUNT = "extra_members_count";
    /**
     * Page size sent with the member-rank and team-search requests; other paged calls pass only a
     * page index.
     */
    public static final int PAGE_SIZE = 20;

    public static final int RESULT_ZERO = 0;
    public static final int RESULT_ONE = 1;
    public static final int RESULT_TWO = 2;
    public static final int RESULT_FOUR = 4;
    public static final int RESULT_FIVE = 5;
    public static final int RESULT_SIX = 6;
    public static final int RESULT_FIFTEEN = 15;
    public static final int RESULT_SEVEN = 7;


    /**
     * Shared by every Gson parse in this class: dates are read in the fixed pattern with no zone,
     * and ClubNews values go through ClubNewsDeserializer, so lists and containers holding news
     * use it too.
     */
    public static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .registerTypeAdapter(ClubNews.class, new ClubNewsDeserializer())
            .create();

    /**
     * getHomeClubs saves the home list and getMyAndJoinedClubs reads it using the literal 1, which
     * equals this value.
     */
    private static final int CACHE_SUB_TYPE_HOME = 1;
    private static final String PREFS_NAME = "club_config";
    private static SharedPreferences prefs = App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

    /**
     * Comments already merged into the displayed flow, either posted locally through postComment
     * or read from queue pages of type 8; loadClubInfoWithComments removes these from their news
     * before merging the queue's current contents again.
     */
    private List<NewsComment> pendingComments = new LinkedList<>();
    /**
     * News already merged into the displayed flow, either posted through postNews or read from
     * queue pages of type 4; loadClubInfoWithNews removes these from the flow before inserting the
     * queue's current contents.
     */
    private List<ClubNews> pendingNews = new LinkedList<>();
    /**
     * Source of queued posts: getClubInfo reads pages synchronously with getPostPage, while the
     * load methods read them through the loadPostPage Observable.
     */
    private PostQueueStore postQueueManager = new PostQueueModel();

    private static ClubPresenter instance;

    /**
     * Lazily creates the single instance under the class lock; later calls return the same object.
     */
    public static ClubPresenter getInstance() {
        synchronized (ClubPresenter.class) {
            if (instance == null) {
                instance = new ClubPresenter();
            }
        }

        return instance;
    }

    /**
     * Callbacks run on the main thread through ListenerHandler; the boolean that onClubEvent
     * returns is never read.
     */
    public interface ClubListener {

        static final int EVENT_TWO = 2;
        static final int EVENT_THREE = 3;
        static final int EVENT_FOUR = 4;
        static final int EVENT_FIVE = 5;
        static final int EVENT_SIX = 6;
        static final int EVENT_SEVEN = 7;
        static final int EVENT_EIGHT = 8;
        static final int EVENT_NINE = 9;
        static final int EVENT_TEN = 10;
        static final int EVENT_TWELVE = 12;
        static final int EVENT_THIRTEEN = 13;
        static final int EVENT_FIFTEEN = 15;
        static final int EVENT_SIXTEEN = 16;
        static final int EVENT_SEVENTEEN = 17;
        static final int EVENT_EIGHTEEN = 18;

        /**
         * 通知事件
         */
        boolean onClubEvent(int event, long clubId, Object tag);


    }

    /**
     * Private so that only getInstance can create the shared instance.
     */
    private ClubPresenter() {
    }

    /**
     * 获取支队圈所有有效支队
     */
    public List<ClubV4> getMyAndJoinedClubs() {
        // Reads the home list that getHomeClubs cached, with the clubs from "my" first and those
        // from "joined" after them; with nothing cached, or after clearClubCache, the result is an
        // empty list.
        List<ClubV4> myAndJoined = new ArrayList<>();

        // Only the first cache entry of sub-type 1 is parsed; getMainTeamClub relies on this to
        // find the main team without a network call.
        List<CacheEntity> result = CacheManager.getInstance().findBySubType(CacheType.Club, 1L);
        if (result != null && !result.isEmpty()) {
            String cacheClubs = result.get(0).getContent();
            ClubHomeV4 clubHome = gson.fromJson(cacheClubs, ClubHomeV4.class);
            myAndJoined.addAll(clubHome.my);
            myAndJoined.addAll(clubHome.joined);
        }

        return myAndJoined;
    }

    /**
     * Deletes every Club cache entry, so getMyAndJoinedClubs stays empty until getHomeClubs
     * succeeds again.
     */
    public void clearClubCache() {
        CacheManager.getInstance().delete(CacheType.Club);
    }

    private void saveClubCache(int subType, String content) {
        CacheManager.getInstance().put(CacheType.Club, subType, content, true);
    }

    /**
     * Reads news in the form serializeClubNews writes: a "content_text" key, which ClubNews has no
     * property for, reaches the extra processor and becomes NewsText content.
     */
    public ClubNews parseClubNews(final String json) {
        return JSON.parseObject(json, ClubNews.class, new ExtraProcessor() {

            @Override
            public void processExtra(Object object, String key, Object value) {
                // For example {"content_text":"hello"} sets the content to new NewsText("hello");
                // other unknown keys are dropped.
                if ("content_text".equals(key)) {
                    ((ClubNews) object).setContent(new NewsText(value.toString()));
                }
            }
        });
    }

    //序列化{@link ClubNews}
    public String serializeClubNews(ClubNews clubNews) {
        // Writes a NewsText property as its plain string, so the JSON carries text and not a
        // nested object.
        ValueFilter stripContentTextQuote = new ValueFilter() {

            @Override
            public Object process(Object object, String propertyName, Object propertyValue) {
                if (propertyValue instanceof NewsText) {
                    propertyValue = ((NewsText) propertyValue).getContent();
                }
                return propertyValue;
            }
        };

        // The NameFilter sees the original property value, so it can still recognise NewsText and
        // rename "content" to "content_text". A news item whose content is NewsText("hi") is
        // written as "content_text":"hi", which parseClubNews turns back into NewsText("hi").
        return JSON.toJSONString(clubNews, new SerializeFilter[]{new NameFilter() {

            @Override
            public String process(Object object, String propertyName, Object propertyValue) {
                if ("content".equals(propertyName) && propertyValue instanceof NewsText) {
                    propertyName = "content_text";
                }

                return propertyName;
            }
        }, stripContentTextQuote});
    }

    /**
     * Looks up the province id from the name in AppSettings; the province table is imported on
     * first use only when a name is set and the table is empty, so a lookup against an empty table
     * does not happen.
     */
    private long getProvinceId() {
        String selfProvince = AppSettings.getInstance().getCurProvince();
        if (!TextUtils.isEmpty(selfProvince) && Province.count(Province.class) == 0L) {
            Province.importDatas();
        }

        return Province.getProvinceIdByName(selfProvince);
    }

    /**
     * Same lazy import as getProvinceId, but for cities; the nearby, range and search requests
     * take the result as their city filter.
     */
    public static long getCityId() {
        String selfCity = AppSettings.getInstance().getCurCity();
        if (!TextUtils.isEmpty(selfCity) && City.count(City.class) == 0L) {
            City.importDatas();
        }

        return City.getCityIdByName(selfCity);
    }

    public Observable<List<RecommendedTagV4>> getRecommendedTags() {
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;
        long provinceId = 0L;
        long cityId = 0L;

        // Signed-in users are matched by the province and city on their profile; otherwise both
        // ids stay 0.
        if (App.getInstance().isLoggedIn()) {
            User user = App.getInstance().getCurrentUser();
            provinceId = Province.getProvinceIdByName(user.getProvince());
            cityId = City.getCityIdByName(user.getCity());
        }

        // getClubsByTag uses the same request with a tag type and tag id in the first and fourth
        // arguments; here those and the page index are 0.
        okhttp3.Call request = ApiClient2.getRecommend(0, provinceId, cityId, 0, latitude, longitude, 0);

        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<RecommendedTagV4>>>() {

                    @Override
                    public Observable<List<RecommendedTagV4>> call(String jsonString) {
                        List<RecommendedTagV4> tags = gson.fromJson(jsonString, new TypeToken<List<RecommendedTagV4>>() {
                        }.getType());
                        if (tags != null) {
                            // Numbers the tags 0, 1, 2 and so on in the order the server sent
                            // them; a null list is passed through as null.
                            int tagIndex = 0;
                            for (RecommendedTagV4 tag : tags) {
                                tag.setIndex(tagIndex++);
                            }
                        }
                        return Observable.just(tags);
                    }
                });
    }

    public Observable<List<ClubV4>> getClubsByTag(RecommendedTagV4 tag, int pageIndex) {
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        // Province and city ids are sent as 0 here, so only the tag and the current location
        // filter the clubs.
        okhttp3.Call request = ApiClient2.getRecommend(tag.getType(), 0, 0, tag.getId(), latitude, longitude, pageIndex);

        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ClubV4>>>() {

                    @Override
                    public Observable<List<ClubV4>> call(String jsonString) {
                        List<ClubV4> clubs;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            // Only the "teams" array of the response is parsed; if that key is
                            // missing, JSONException turns into an error emission.
                            clubs = gson.fromJson(jsonObject.getString("teams"), new TypeToken<List<ClubV4>>() {
                            }.getType());
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }

                        return Observable.just(clubs);
                    }
                });
    }

    /**
     * The new club's id is written into the passed ClubV4 before the id is emitted, so the
     * caller's object already holds the server id when onNext runs.
     */
    public Observable<Long> createClub(final ClubV4 club) {
        return Observable.create(new NetSubscribe(ApiClient2.createTeam(club))).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Long>>() {

                    @Override
                    public Observable<Long> call(String jsonString) {
                        long teamId;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            teamId = jsonObject.getLong("team_id");
                            club.setId(teamId);
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }

                        return Observable.just(teamId);
                    }
                });
    }

    /**
     * The response body is not read; true is emitted whenever NetSubscribe emits a body.
     */
    public Observable<Boolean> updateClub(final ClubV4 club) {
        okhttp3.Call request = ApiClient2.createTeamJson(club);

        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {

                    @Override
                    public Observable<Boolean> call(String s) {
                        return Observable.just(true);
                    }
                });
    }

    /**
     * Unlike most methods here, this one subscribes itself and delivers the result to the given
     * subscriber on the main thread.
     */
    public void getClubDetail(long teamId, Subscriber<Club> subscriber) {
        okhttp3.Call request = ApiClient2.getTeamDetail(teamId);

        Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Club>>() {

                    @Override
                    public Observable<Club> call(String json) {
                        // A parse failure is printed and emitted as an error.
                        Club club = null;

                        try {
                            // The club fields are read from the "data" object through the
                            // Club(JSONObject) constructor.
                            JSONObject jsonObject = new JSONObject(json);
                            jsonObject = jsonObject.getJSONObject("data");
                            club = new Club(jsonObject);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }

                        return Observable.just(club);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * The body is ignored and true is delivered on the main thread once NetSubscribe emits.
     */
    public void joinClub(long teamId, Subscriber<Boolean> subscriber) {
        okhttp3.Call request = ApiClient2.joinTeam(teamId);

        Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {

                    @Override
                    public Observable<Boolean> call(String json) {
                        return Observable.just(true);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Same shape as joinClub: any body emitted by NetSubscribe becomes true on the main thread.
     */
    public void quitClub(long teamId, Subscriber<Boolean> subscriber) {
        okhttp3.Call request = ApiClient2.quitTeam(teamId);

        Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<Boolean>>() {

                    @Override
                    public Observable<Boolean> call(String json) {
                        return Observable.just(true);
                    }
                }).observeOn(AndroidSchedulers.mainThread()).subscribe(subscriber);
    }

    /**
     * Shorthand for getClubMembersFiltered with the filter flag off.
     */
    public Observable<MemberContainer> getClubMembers(long teamId, int page, int sort) {
        return getClubMembersFiltered(teamId, page, sort, false);
    }

    /**
     * Requests one page of PAGE_SIZE members in the given sort order and maps the "data" object to
     * MemberContainer; a missing "data" key becomes an error emission.
     */
    public Observable<MemberContainer> getClubMembersFiltered(long teamId, int page, int sort, boolean filtered) {
        return Observable.create(new NetSubscribe(ApiClient2.getTeamMemberRank(teamId, page, PAGE_SIZE, sort, filtered)))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<MemberContainer>>() {

                    @Override
                    public Observable<MemberContainer> call(String jsonString) {
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            MemberContainer container = gson.fromJson(jsonObject.getJSONObject("data").toString(), MemberContainer.class);
                            return Observable.just(container);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * Returns "my" clubs followed by "joined" clubs and caches the raw response under sub-type 1
     * on the io thread, which getMyAndJoinedClubs and getMainTeamClub later read.
     */
    public Observable<List<ClubV4>> getHomeClubs() {
        return Observable.create(new NetSubscribe(ApiClient2.getMyTeam())).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ClubV4>>>() {

                    @Override
                    public Observable<List<ClubV4>> call(String jsonString) {
                        List<ClubV4> clubs = new ArrayList<>();
                        ClubHomeV4 clubHome = gson.fromJson(jsonString, ClubHomeV4.class);
                        clubs.addAll(clubHome.my);
                        clubs.addAll(clubHome.joined);
                        saveClubCache(1, jsonString);
                        return Observable.just(clubs);
                    }
                });
    }

    /**
     * Emits the nearby clubs grouped by key: 0 for "team_local", 1 for "team_near_by" and 2 for
     * "team_all".
     */
    public Observable<SparseArray<List<ClubV4>>> getNearbyClubs() {
        long cityId = getCityId();
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        return Observable.create(new NetSubscribe(ApiClient2.recommendTeams(cityId, latitude, longitude))).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<SparseArray<List<ClubV4>>>>() {

                    @Override
                    public Observable<SparseArray<List<ClubV4>>> call(String json) {
                        SparseArray<List<ClubV4>> result;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            jsonObject = jsonObject.getJSONObject("data");

                            result = new SparseArray<>();
                            TypeToken<List<ClubV4>> token = new TypeToken<List<ClubV4>>() {
                            };
                            // Each key is filled only when its array is present; a "data" object
                            // holding only "team_all" gives an array with just key 2, so callers
                            // must allow missing keys.
                            if (jsonObject.has("team_local"))
                                result.put(0, (List<ClubV4>) gson.fromJson(jsonObject.getJSONArray("team_local").toString(), token.getType()));
                            if (jsonObject.has("team_near_by"))
                                result.put(1, (List<ClubV4>) gson.fromJson(jsonObject.getJSONArray("team_near_by").toString(), token.getType()));
                            if (jsonObject.has("team_all"))
                                result.put(2, (List<ClubV4>) gson.fromJson(jsonObject.getJSONArray("team_all").toString(), token.getType()));
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }

                        return Observable.just(result);
                    }
                });
    }

    /**
     * Each call requests one page of the given range type around the current location and city;
     * the "teams" array is parsed and a missing array becomes an error emission.
     */
    public Observable<List<ClubV4>> getClubsByRange(int pageIndex, int rangeType) {
        long cityId = getCityId();
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        return Observable.create(new NetSubscribe(ApiClient2.searchTeams(rangeType, pageIndex, longitude, latitude, cityId)))
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ClubV4>>>() {
                    @Override
                    public Observable<List<ClubV4>> call(String jsonString) {
                        List<ClubV4> clubs;
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            JSONArray jsonArray = jsonObject.getJSONArray("teams");
                            clubs = gson.fromJson(jsonArray.toString(), new TypeToken<List<ClubV4>>() {
                            }.getType());
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }

                        return Observable.just(clubs);
                    }
                });
    }

    /**
     * Loads club info with its news flow, drops news of unknown types, then merges the posts still
     * in the local queue so unsent items show at the top of the flow.
     */
    public Observable<ClubInfoV4> getClubInfo(long teamId, int newsType) {
        okhttp3.Call request = ApiClient2.getNewTeamInfo(teamId, newsType);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ClubInfoV4>>() {

                    @Override
                    public Observable<ClubInfoV4> call(String json) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            ClubInfoV4 clubInfo = gson.fromJson(jsonObject.getJSONObject("data").toString(), ClubInfoV4.class);
                            if (clubInfo != null && clubInfo.getFlow() != null) {
                                List<ClubNews> news = clubInfo.getFlow();
                                //删除已知类型之外的信息
                                for (Iterator<ClubNews> iterator = news.iterator(); iterator.hasNext(); ) {
                                    switch (iterator.next().getType()) {
                                        case 0:
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 9:
                                            break;
                                        default:
                                            iterator.remove();
                                            break;
                                    }
                                }
                            }

                            if (clubInfo != null) {
                                // Queue pages of type 4 hold news that postNews serialized, and
                                // they are keyed by the club id from the response.
                                List<PostQueue> newsQueue = postQueueManager.getPostPage(4, clubInfo.getId(), true);
                                if (newsQueue != null && !newsQueue.isEmpty()) {
                                    // pendingNews is replaced only when the queue has entries;
                                    // with an empty queue the previous contents are kept.
                                    pendingNews.clear();
                                    for (PostQueue queue : newsQueue) {
                                        ClubNews clubNews = parseClubNews(queue.getContent());
                                        // Each entry is inserted at the head, which reverses the
                                        // queue order: entries [A, B] become pendingNews [B, A],
                                        // and the flow starts B, A and then the server news.
                                        pendingNews.add(0, clubNews);
                                    }
                                    //插入队列中的新闻
                                    clubInfo.getFlow().addAll(0, pendingNews);
                                }

                                // Queue pages of type 8 hold comments that postComment serialized;
                                // they are matched to news by flow id in attachComments.
                                List<PostQueue> commentQueue = postQueueManager.getPostPage(8, clubInfo.getId(), true);
                                if (commentQueue != null && !commentQueue.isEmpty()) {
                                    pendingComments.clear();
                                    for (PostQueue queue : commentQueue) {
                                        NewsComment comment = JSON.parseObject(queue.getContent(), NewsComment.class);
                                        pendingComments.add(comment);
                                    }
                                    // attachComments removes items from the list it receives, so
                                    // it is given a copy and pendingComments keeps every queued
                                    // comment for the next reload.
                                    attachComments(clubInfo, new ArrayList<>(pendingComments));
                                }
                            }

                            return Observable.just(clubInfo);
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }
                    }
                });
    }

    /**
     * Refreshes the queued comments on club info that is already loaded: the comments merged last
     * time are taken out of their news, then the queue's current comments are attached.
     */
    public Observable<ClubInfoV4> loadClubInfoWithComments(final ClubInfoV4 clubInfo) {
        return postQueueManager.loadPostPage(8, clubInfo.getTeamId(), true)
                .flatMap(new Func1<List<PostQueue>, Observable<List<NewsComment>>>() {

                    @Override
                    public Observable<List<NewsComment>> call(List<PostQueue> queues) {
                        // An empty or missing queue page emits null, which the next stage takes to
                        // mean there is nothing to attach after the old comments are removed.
                        if (queues == null || queues.isEmpty()) {
                            return Observable.just(null);
                        }

                        List<NewsComment> comments = new ArrayList<>(queues.size());
                        for (PostQueue queue : queues) {
                            NewsComment comment = JSON.parseObject(queue.getContent(), NewsComment.class);
                            comments.add(comment);
                        }

                        return Observable.just(comments);
                    }
                }).subscribeOn(Schedulers.computation()).flatMap(new Func1<List<NewsComment>, Observable<ClubInfoV4>>() {

                    @Override
                    public Observable<ClubInfoV4> call(List<NewsComment> comments) {
                        //remove old comments from news
                        for (ClubNews news : clubInfo.getFlow()) {
                            // Comments are matched by flow id and removed from each news item's
                            // list with equals, so only the same objects or equal comments are
                            // taken out.
                            List<NewsComment> oldComments = news.getComment();

                            List<NewsComment> relatedComments = new LinkedList<>();
                            for (NewsComment comment : pendingComments) {
                                if (comment.getFlowId() == news.getId()) {
                                    if (oldComments != null) {
                                        oldComments.remove(comment);
                                    }
                                    relatedComments.add(comment);
                                }
                            }

                            for (NewsComment comment : relatedComments) {
                                // Matched comments are dropped from pendingComments so the loop
                                // can stop as soon as every one of them has been found.
                                pendingComments.remove(comment);
                            }

                            if (pendingComments.isEmpty()) {
                                break;
                            }
                        }

                        // Comments whose news is no longer in the flow are also forgotten here.
                        pendingComments.clear();

                        if (comments == null) {
                            return Observable.just(clubInfo);
                        }

                        // The new queue contents become pendingComments, so the next reload can
                        // remove exactly these comments again.
                        pendingComments.addAll(comments);
                        attachComments(clubInfo, new ArrayList<>(pendingComments));
                        return Observable.just(clubInfo);
                    }
                });
    }

    /**
     * 将Comment添加到{@link ClubInfoV4#getFlow()}
     */
    private void attachComments(ClubInfoV4 clubInfo, List<NewsComment> comments) {
        // Appends each comment to the news item whose id equals its flow id, creating that news
        // item's comment list when it has none.
        for (ClubNews news : clubInfo.getFlow()) {
            List<NewsComment> newsComments = null;
            //锁定新闻相关评论并加入到现有评论
            List<NewsComment> relatedComments = new LinkedList<>();
            for (NewsComment comment : comments) {
                if (comment.getFlowId() == news.getId()) {
                    newsComments = news.getComment();
                    if (newsComments == null) {
                        newsComments = new ArrayList<>();
                        news.setComment(newsComments);
                    }
                    newsComments.add(comment);
                    relatedComments.add(comment);
                }
            }

            //将已加入的评论从待处理评论列表移除
            for (NewsComment comment : relatedComments) {
                // Removing the attached comments shrinks the caller's list, so later news items
                // search fewer comments.
                comments.remove(comment);
            }

            // Stops once every comment is attached; comments whose flow id matches no news stay in
            // the caller's list and are not shown.
            if (comments.isEmpty()) {
                break;
            }
        }
    }

    /**
     * Refreshes queued news on club info that is already loaded: the news merged last time is
     * removed from the flow, then the queue's current entries are put in front.
     */
    public Observable<ClubInfoV4> loadClubInfoWithNews(final ClubInfoV4 clubInfo) {
        return postQueueManager.loadPostPage(4, clubInfo.getTeamId(), true)
                .flatMap(new Func1<List<PostQueue>, Observable<List<ClubNews>>>() {

                    @Override
                    public Observable<List<ClubNews>> call(List<PostQueue> queues) {
                        if (queues == null || queues.isEmpty()) {
                            return Observable.just(null);
                        }

                        List<ClubNews> news = new ArrayList<>(queues.size());
                        for (PostQueue queue : queues) {
                            ClubNews clubNews = parseClubNews(queue.getContent());
                            news.add(clubNews);
                        }

                        return Observable.just(news);
                    }
                }).subscribeOn(Schedulers.computation()).flatMap(new Func1<List<ClubNews>, Observable<ClubInfoV4>>() {

                    @Override
                    public Observable<ClubInfoV4> call(List<ClubNews> newsList) {
                        List<ClubNews> originNewsList = clubInfo.getFlow();

                        //清除旧有队列中的动态
                        for (ClubNews news : pendingNews) {
                            // Items are removed by equals, so only the objects merged earlier, or
                            // equal ones, leave the flow.
                            originNewsList.remove(news);
                        }
                        pendingNews.clear();

                        // With an empty queue the flow keeps only server news; otherwise the
                        // parsed entries go to the front in queue order, so a page [A, B] gives a
                        // flow starting A, B.
                        if (newsList == null) {
                            return Observable.just(clubInfo);
                        }

                        //将队列动态插入到前面
                        originNewsList.addAll(0, newsList);

                        return Observable.just(clubInfo);
                    }
                });
    }


    /**
     * The comment is recorded as pending before it is queued, so loadClubInfoWithComments can
     * remove it once the queue version is merged; comments are queued with no images.
     */
    public void postComment(@NonNull Context context, @NonNull NewsComment comment) {
        pendingComments.add(comment);
        PostQueueService.enqueue(context, new PostQueue(comment.getTeamId(), PostQueue.TYPE_CLUB_COMMENT, JSON.toJSONString(comment)), null);
    }

    /**
     * 发新鲜事
     *
     * @param context
     * @param clubNews 不能为null
     * @param imgPaths 图片地址,可以为null
     */
    public void postNews(@NonNull Context context, @NonNull ClubNews clubNews, @Nullable List<String> imgPaths) {
        // Inserted at the head of pendingNews to match the top of the flow; the image list is
        // copied, and null becomes an empty list, so the queue never gets a null list.
        pendingNews.add(0, clubNews);
        PostQueueService.enqueue(context, new PostQueue(clubNews.getTeamId(), PostQueue.TYPE_CLUB_NOTICE, ClubPresenter.getInstance().serializeClubNews(clubNews)), imgPaths == null ? new ArrayList<String>() : new ArrayList<>(imgPaths));
    }

    /**
     * Maps any body that NetSubscribe emits to true; the body is not parsed.
     */
    public Observable<Boolean> deleteNews(long newsId) {
        okhttp3.Call request = ApiClient2.deleteTeam(newsId);

        return Observable.create(new NetSubscribe(request))
                .subscribeOn(Schedulers.io())
                .map(new Func1<String, Boolean>() {

                    @Override
                    public Boolean call(String json) {
                        return true;
                    }
                });
    }

    /**
     * Emits the raw response body without parsing it; the caller interprets the result.
     */
    public Observable<String> dismissClub(final long teamId, long userId) {
        okhttp3.Call request = ApiClient2.deleteTeamUser(teamId, userId);

        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io());
    }

    /**
     * Searches clubs by keyword with the current province, city and location; both lookups may
     * import their tables on the calling thread before the request is built.
     */
    public Observable<List<ClubV4>> searchClubs(String keyword, int page, int type) {
        long provinceId = getProvinceId();
        long cityId = getCityId();
        LatLng latLng = AppSettings.getInstance().getCurLocation();
        double latitude = latLng.latitude;
        double longitude = latLng.longitude;

        okhttp3.Call request = ApiClient2.searchTeam(keyword, page, PAGE_SIZE, longitude, latitude, provinceId, cityId);

        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<ClubV4>>>() {

                    @Override
                    public Observable<List<ClubV4>> call(String json) {
                        List<ClubV4> clubs;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The "teams" value is read as a string and handed to Gson as a list;
                            // if that key is missing, the search emits an error.
                            String data = jsonObject.getString("teams");
                            clubs = gson.fromJson(data, new TypeToken<List<ClubV4>>() {
                            }.getType());
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }

                        SystemClock.sleep(2000);
                        return Observable.just(clubs);
                    }
                });
    }

    /**
     * Nothing runs until subscription, and no scheduler is set, so the work happens on the
     * subscribing thread.
     */
    public Observable<String> uploadImage(final String localPath, final String remotePath) {
        return Observable.create(new Observable.OnSubscribe<String>() {

            @Override
            public void call(Subscriber<? super String> subscriber) {
                String path;
                try {
                    path = upyun.api.utils.b_2.a(localPath, remotePath);
                    // If the subscriber has already unsubscribed, the result is not emitted, but
                    // onCompleted is still called below.
                    if (!subscriber.isUnsubscribed()) {
                        subscriber.onNext("http://static.ridecompany.example/" + path);
                    }
                } catch (UpYunException e) {
                    // An UpYunException ends the stream with onError and never calls onCompleted.
                    subscriber.onError(e);
                    return;
                }

                subscriber.onCompleted();
            }
        });
    }

    /**
     * Searches the members of one club by keyword; the body must be a top-level JSON array,
     * otherwise it becomes an error emission.
     */
    public Observable<List<MemberV4>> getClubMembersByKey(long teamId, String keyword) {
        okhttp3.Call request = ApiClient2.searchTeamMember(teamId, keyword);

        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<MemberV4>>>() {

                    @Override
                    public Observable<List<MemberV4>> call(String json) {
                        List<MemberV4> members;

                        try {
                            // Parsing with JSONArray first makes sure the body is an array before
                            // Gson reads it as a list of MemberV4.
                            JSONArray jsonArray = new JSONArray(json);
                            json = jsonArray.toString();
                            members = gson.fromJson(json, new TypeToken<List<MemberV4>>() {
                            }.getType());
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }

                        return Observable.just(members);
                    }
                });
    }

    /**
     * Same instance as getInstance.
     */
    public static ClubPresenter getDefaultInstance() {
        return getInstance();
    }

    /**
     * Set together with transmitListener the first time registerListener runs and cleared by
     * release; while it is non-null the two message sources are installed.
     */
    private static ChatClient.MessageListener chatListener;

    private static TransmitMessageManager.TransmitListener transmitListener;

    /**
     * Weak references, so registering does not keep a listener alive; cleared references stay in
     * the list until release, because unregisterListener removes only entries that still resolve
     * to the listener it is given.
     */
    private static List<WeakReference<ClubListener>> listeners;

    /**
     * Created on the main looper by the first notifyListeners call and dropped by release.
     */
    private static Handler eventHandler;


    public static final String EXTRA_CLUB_TITLE = "club_title";
    public static final String EXTRA_CLUB_V4 = "club_v4";
    public static final String EXTRA_SEARCH_KEY = "extra_search_key";
    public static final String EXTRA_RECOMMENDED = "extra_recommended";
    public static final String EXTRA_ORDER_BY = "extra_order_by";
    public static final String EXTRA_RANKING_TYPE = "extra_ranking_type";
    public static final String EXTRA_MEMBER = "extra_member";
    public static final String EXTRA_CLUB_COUNT = "club_count";
    public static final String EXTRA_IS_MAIN_TEAM = "extra_is_main_team";

    public static final int RESULT_THREE = 3;
    public static final int RESULT_EIGHT = 8;
    public static final int RESULT_SIXTEEN = 16;
    public static final int RESULT_SEVENTEEN = 17;

    public static final int TYPE_EIGHTEEN = 18;
    public static final int TYPE_NINETEEN = 19;
    
    public static final int MODE_ONE = 1;

    public static final int SUB_MODE_ZERO = 0;

    public static final int SUB_MODE_ONE = 1;

    public static final int SUB_MODE_TWO = 2;

    public static final int RANK_TWO = 2;

    public static final int RANK_THREE = 3;

    public static final int RANK_FIVE = 5;

    public static final int STATE_ONE = 1;

    public static final int STATE_TWO = 2;

    public static final int STATE_THREE = 3;


    public static final int TYPE_SIX = 6;

    public static final int TYPE_NINE_ALT = 9;

    public static final int TYPE_TEN_ALT = 10;

    public static final int TYPE_TWELVE = 12;

    public static final int TYPE_THIRTEEN = 13;

    public static final int MODE_ONE_ALT = 1;

    /**
     * Club pictures use the default club drawable while loading, for empty URIs and on failure,
     * are drawn with corners rounded by 4 dp, and are cached in memory and on disk.
     */
    public static DisplayImageOptions clubImageOptions;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageOnLoading(R.drawable.ic_club_default_pic);
        builder.showImageForEmptyUri(R.drawable.ic_club_default_pic);
        builder.showImageOnFail(R.drawable.ic_club_default_pic);
        // The corner radius is converted with the application context, since this runs in a static
        // initializer with no other Context.
        builder.displayer(new RoundedBitmapDisplayer(DensityUtil2.dp2px(App.getInstance(), 4.0f)));
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        clubImageOptions = builder.build();
    }

    /**
     * Avatars fall back to the profile placeholder in the same three cases and use a 28 dp corner
     * radius, cached in memory and on disk.
     */
    public static DisplayImageOptions avatarImageOptions;

    static {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.showImageForEmptyUri(R.drawable.v1_profile_photo_2x);
        builder.showImageOnLoading(R.drawable.v1_profile_photo_2x);
        builder.showImageOnFail(R.drawable.v1_profile_photo_2x);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.displayer(new RoundedBitmapDisplayer(DensityUtil2.dp2pxNoContext(28.0f)));
        avatarImageOptions = builder.build();
    }

    /**
     * Fetches the user's chat groups from the server on the io scheduler and keeps only those
     * ClubUtils reports as club groups.
     */
    public Observable<Map<String, EMGroup>> getClubGroups() {
        return Observable.create(new Observable.OnSubscribe<Map<String, EMGroup>>() {
            @Override
            public void call(Subscriber<? super Map<String, EMGroup>> subscriber) {
                try {
                    Map<String, EMGroup> groups = new HashMap<>();
                    List<EMGroup> remoteGroups = EMGroupManager.getInstance().getGroupsFromServer();

                    if (remoteGroups != null) {
                        for (EMGroup group : remoteGroups) {
                            if (ClubUtils.isClubGroup(group)) {
                                // Groups are keyed by getUsername, so a later group with the same
                                // value replaces an earlier one in the map.
                                groups.put(group.getUsername(), group);
                            }
                        }
                    }
                    subscriber.onNext(groups);
                    subscriber.onCompleted();
                } catch (Exception e) {
                    subscriber.onError(e);
                }
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Emits a fixed success message instead of the response body once the request returns.
     */
    public Observable<String> publishNews(PostClubNews clubNews) {
        okhttp3.Call request = ApiClient2.newTeamFlow(clubNews);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return Observable.just("回复成功");
                    }
                });
    }

    /**
     * Passes the response body on unchanged.
     */
    public Observable<String> editNews(PostClubNews clubNews) {
        okhttp3.Call request = ApiClient2.deleteTeamFlow(clubNews);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<String>>() {
                    @Override
                    public Observable<String> call(String s) {
                        return Observable.just(s);
                    }
                });
    }

    /**
     * Sends action code 6 through the same request that sendClubAction uses with a code chosen by
     * the caller; the raw body is emitted.
     */
    public Observable<String> deleteClubFlow(long teamId, long clubNewsId) {
        okhttp3.Call request = ApiClient2.teamFlowAction(6, teamId, clubNewsId);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io());
    }

    /**
     * The action code is forwarded as given and the raw response body is emitted.
     */
    public Observable<String> sendClubAction(int lastAction, long teamId, long clubNewsId) {
        okhttp3.Call request = ApiClient2.teamFlowAction(lastAction, teamId, clubNewsId);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io());
    }

    /**
     * Like sendClubAction but built with ApiClient2.teamAction; the body is emitted unparsed.
     */
    public Observable<String> queryClubAction(int lastAction, long teamId, long clubNewsId) {
        okhttp3.Call request = ApiClient2.teamAction(lastAction, teamId, clubNewsId);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io());

    }

    /**
     * Converts each ClubEventV4 in the top-level array into an Event, in server order.
     */
    public Observable<List<Event>> getClubEvents() {
        okhttp3.Call request = ApiClient2.getTeamAdminActivity();
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<Event>>>() {
                    @Override
                    public Observable<List<Event>> call(String json) {
                        List<ClubEventV4> clubEventV4s = gson.fromJson(json, new TypeToken<List<ClubEventV4>>() {
                        }.getType());
                        List<Event> events = new ArrayList<>();
                        for (final ClubEventV4 clubEventV4 : clubEventV4s) {
                            Event event = new Event();
                            event.setMemberLimit(clubEventV4.getUserMaxCount());
                            event.setPhotoUrl(clubEventV4.getCoverPic());
                            event.setStartAddr(clubEventV4.getMassAddress());
                            // Start and end values are scaled by 1000 in long arithmetic, so
                            // 1500000000 becomes 1500000000000.
                            event.setStartTime(clubEventV4.getStartTime() * 1000L);
                            event.setEndTime(clubEventV4.getEndTime() * 1000L);
                            event.setTitle(clubEventV4.getActivityTitle());
                            // The mileage is divided by 1000.0, so 42195 gives 42.195.
                            event.setDistance(clubEventV4.getActivityMiles() / 1000.0);
                            event.setCreateUserId(clubEventV4.getUserId());
                            event.setEventId(clubEventV4.getId());
                            event.setLevel(clubEventV4.getActivityType());
                            // The member count is the number of comma-separated entries: "3,8,15"
                            // gives 3, and an empty or null list gives 0; String.split drops
                            // trailing empty strings, so "3,8," gives 2.
                            event.setMemberCount(!TextUtils.isEmpty(clubEventV4.getUserList()) ? clubEventV4.getUserList().split(",").length : 0);
                            events.add(event);
                        }
                        return Observable.just(events);
                    }
                });
    }

    /**
     * Forwards the user id and every given id in one request and emits the raw body.
     */
    public Observable<String> likeNews(long userId, long... newsId) {
        okhttp3.Call request = ApiClient2.setTeamAdminActivity(userId, newsId);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io());
    }

    /**
     * Reads one page of likers from the "data" array; a missing array becomes an error emission.
     */
    public Observable<List<NewsLiker>> getNewsLikers(long clubNewsId, int pageIndex) {
        okhttp3.Call request = ApiClient2.getXingsDetail(clubNewsId, pageIndex);
        return Observable.create(new NetSubscribe(request)).subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<List<NewsLiker>>>() {

                    @Override
                    public Observable<List<NewsLiker>> call(String json) {
                        List<NewsLiker> newsLikers;
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            newsLikers = gson.fromJson(jsonObject.getJSONArray("data").toString(), new TypeToken<List<NewsLiker>>() {
                            }.getType());
                        } catch (JSONException e) {
                            return Observable.error(e);
                        }

                        return Observable.just(newsLikers);
                    }
                });
    }

    /**
     * Shows a toast only when the error is an ApiException, since no fallback message is given.
     */
    public static void handleError(Throwable e) {
        handleError(e, null);
    }

    public static void handleError(Throwable e, String message) {
        // The message of an ApiException takes precedence over the supplied text; for any other
        // error the supplied text is used.
        if (e != null && e instanceof NetSubscribe.ApiException) {
            message = e.getMessage();
        }

        // A null or empty message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            App.getInstance().showToast(message);
        }
    }

    /**
     * Compresses and uploads every image, joins the resulting URLs, sets them as the news picture
     * field and then sends the update request, emitting its raw body.
     */
    public Observable<String> uploadAndPublish(final PostClubNews news, List<String> imagePaths) {
        int count = imagePaths == null ? -1 : imagePaths.size();
        return Observable.just(imagePaths).subscribeOn(Schedulers.computation())
                .flatMap(new Func1<List<String>, Observable<String>>() {
                    @Override
                    public Observable<String> call(List<String> paths) {
                        // With no images the chain emits null, so setPicUrl(null) runs and the
                        // update is still sent.
                        if (paths == null || paths.isEmpty()) {
                            return Observable.just(null);
                        }

                        List<Observable<String>> observables = new ArrayList<>();
                        try {
                            for (String path : paths) {
                                String compressedPhotoPath = compressPhoto(path);
                                // Photos are compressed one after another on the computation
                                // thread; an IOException from any of them ends the chain with an
                                // error before any upload starts.
                                observables.add(uploadImage(compressedPhotoPath, ImageUtils.createClubImagePath()));
                            }
                        } catch (IOException e) {
                            return Observable.error(e);
                        }

                        // zip emits once each upload has emitted, with results in the order of the
                        // paths; an error from any upload fails the whole publish.
                        return Observable.zip(observables, new FuncN<String>() {
                            @Override
                            public String call(Object... args) {
                                StringBuilder urls = new StringBuilder();
                                int index = 0;
                                // Joins the results with ";" and no trailing separator: two URLs
                                // u1 and u2 give "u1;u2".
                                while (args != null && index < args.length) {
                                    urls.append(args[index++]);
                                    if (index < args.length) {
                                        urls.append(";");
                                    }
                                }

                                String mergedUrls = urls.toString();
                                return TextUtils.isEmpty(mergedUrls) ? null : mergedUrls;
                            }
                        });
                    }
                }).flatMap(new Func1<String, Observable<String>>() {

                    @Override
                    public Observable<String> call(String s) {
                        // Sets the joined string, or null, on the caller's PostClubNews before the
                        // request is built, so the caller's object is changed as well.
                        news.setPicUrl(s);
                        return Observable.create(new NetSubscribe(ApiClient2.updateTeamFlow(news)));
                    }
                });
    }

    /**
     * Writes a rotated JPEG copy of the photo at quality 100 into a new temp file in the external
     * cache directory and returns its path; it returns null when that directory is unavailable or
     * decoding returns null.
     */
    private String compressPhoto(String path) throws IOException, OutOfMemoryError {
        String compressedPhotoPath = null;
        File dir = App.getInstance().getExternalCacheDir();
        if (dir != null) {
            File outFile = File.createTempFile("club", null, dir);
            // The rotation angle comes from AppUtils.getImageRotation; only a non-zero angle costs
            // a second bitmap.
            int deps = AppUtils.getImageRotation(path);
            Bitmap cache = ImageUtils.decodeBitmap(path);
            if (cache != null) {
                if (deps != 0) {
                    Matrix matrix = new Matrix();
                    matrix.postRotate(deps);
                    // The final true asks Bitmap.createBitmap to filter the result while rotating
                    // it by the angle.
                    cache = Bitmap.createBitmap(cache, 0, 0, cache.getWidth(), cache.getHeight(), matrix, true);
                }
                if (cache != null) {
                    FileOutputStream out = new FileOutputStream(outFile);
                    try {
                        // The stream is closed in finally, so a failed write does not leave the
                        // file open.
                        cache.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    } finally {
                        out.close();
                    }
                }

                compressedPhotoPath = outFile.getAbsolutePath();
            }
        }

        return compressedPhotoPath;
    }

    /**
     * Returns a new list with level 0 first, then level 1, then the rest, each group in input
     * order: levels [2, 0, 1, 0] come back as [0, 0, 1, 2], with the two level-0 members in their
     * original order.
     */
    public static List<MemberV4> sortMembers(List<MemberV4> members) {
        List<MemberV4> captains = new ArrayList<>();
        List<MemberV4> vices = new ArrayList<>();
        List<MemberV4> others = new ArrayList<>();
        for (MemberV4 member : members) {
            if (member.getLevel() == LEVEL_ZERO) {
                captains.add(member);
            } else if (member.getLevel() == LEVEL_ONE) {
                vices.add(member);
            } else {
                others.add(member);
            }
        }
        // Adding vices and then captains at index 0 places captains before vices, ahead of
        // everyone else.
        others.addAll(0, vices);
        others.addAll(0, captains);
        return others;
    }

    /**
     * A null or empty list is returned as the same object; otherwise a new list is built with the
     * same ordering rule as sortMembers.
     */
    public static List<ClubV4> sortClubs(List<ClubV4> clubs) {
        if (clubs == null || clubs.isEmpty()) {
            return clubs;
        }

        List<ClubV4> captains = new ArrayList<>();
        List<ClubV4> vices = new ArrayList<>();
        List<ClubV4> others = new ArrayList<>();
        for (ClubV4 club : clubs) {
            if (club.getLevel() == LEVEL_ZERO) {
                captains.add(club);
            } else if (club.getLevel() == LEVEL_ONE) {
                vices.add(club);
            } else {
                others.add(club);
            }
        }
        others.addAll(0, vices);
        others.addAll(0, captains);
        return others;
    }

    /**
     * Copies the shared fields from Club into a new ClubV4; the level is always set to 2, whatever
     * role the user has.
     */
    public static ClubV4 toClubV4(Club club) {
        ClubV4 clubV4 = new ClubV4();
        clubV4.setId(club.getId());
        clubV4.setCityId(club.getCityId());
        clubV4.setCityName(club.getCity());
        clubV4.setProvinceName(club.getProvince());
        clubV4.setDescription(club.getDescription());
        clubV4.setLatitude(club.getLatitude());
        clubV4.setLongitude(club.getLongitude());
        clubV4.setLevel(2);
        clubV4.setMemberCount(club.getMemberCount());
        clubV4.setPicUrl(club.getAvatar());
        clubV4.setUserId(club.getUserId());
        clubV4.setUserName(club.getCaptainName());
        clubV4.setTotalMiles(club.getTotalDistance());
        clubV4.setMonthMiles(club.getMouthDistance());
        clubV4.setTitle(club.getTitle());
        clubV4.setTag(club.getTag());
        clubV4.setStatus(club.getTeamStatus());
        return clubV4;
    }

    /**
     * Builds a Club from a ClubV4 and returns null for null input; the id is written to both the
     * id and club id fields.
     */
    public static Club toClub(ClubV4 clubV4) {
        if (clubV4 == null) {
            return null;
        }

        Club club = new Club();
        club.setAvatar(clubV4.getPicUrl());
        club.setIsPartner(clubV4.getIsPartner());
        club.setCaptainAvatar(clubV4.getUserPicUrl());
        club.setCaptainId(clubV4.getUserId());
        club.setCity(clubV4.getCityName());
        club.setCityId(clubV4.getCityId());
        club.setDescription(clubV4.getDescription());
        club.setLatitude(clubV4.getLatitude());
        club.setLongitude(clubV4.getLongitude());
        club.setMemberCount(clubV4.getMemberCount());
        club.setId(clubV4.getId());
        club.setClubId(clubV4.getId());
        club.setUserId(clubV4.getUserId());
        club.setTitle(clubV4.getTitle());
        club.setTeamStatus(clubV4.getStatus());
        club.setTotalDistance(clubV4.getTotalMiles());
        club.setMouthDistance(clubV4.getMonthMiles());
        club.setProvince(clubV4.getProvinceName());
        club.setTag(clubV4.getTag());
        // The hot values are cast to int, so any fraction is dropped: 12.9 becomes 12.
        club.setYearHots((int) clubV4.getYearHotValue());
        club.setMonthHots((int) clubV4.getMonthHotValue());
        club.setPeopleAverageHotValue((int) clubV4.getPeopleAverageHotValue());
        club.setCityRank(clubV4.getCityRank());
        club.setCupCount(clubV4.getCupCount());
        club.setPlanEventCount(clubV4.getPlanEventCount());
        return club;
    }

    /**
     * On success the user record stores "title:id", the form getMainTeamId parses, and is saved at
     * once.
     */
    public Observable<Boolean> setMainTeam(final String title, final long id) {
        return XingzheApi.updateLushuStatus(id).doOnNext(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                if (success) {
                    User self = App.getInstance().getCurrentUser();
                    self.setMainTeam(title + ":" + id);
                    self.save();
                }
            }
        });
    }

    /**
     * True only when getMainTeamId finds a stored value that matches its pattern.
     */
    public boolean hasMainTeam() {
        long mainTeamId = getMainTeamId();
        return mainTeamId != -1;
    }

    /**
     * Returns -1 when nobody is signed in, no main team is stored, or the stored text does not
     * match.
     */
    public static long getMainTeamId() {
        if (App.getInstance().isLoggedIn()) {
            User user = App.getInstance().getCurrentUser();
            if (user != null) {
                String maintTeam = user.getMainTeam();
                if (!TextUtils.isEmpty(maintTeam)) {
                    // The text must be one or more "title:id" pairs separated by commas, with
                    // titles free of ',', ':' and '^'; "Riders:42" and "A:7,B:9" match, while a
                    // title holding a colon, such as "A:B:5", does not.
                    if (maintTeam.matches("(([^,^:]+:\\d+)|(,[^:^,]+:\\d+))+")) {
                        // Only the first pair counts: "A:7,B:9" gives 7.
                        return Long.valueOf(maintTeam.split(",")[0].split(":")[1]);
                    }
                }
            }
        }

        return -1;
    }

    /**
     * Fetches the user's club from the server and, when a user is signed in, saves it as the main
     * team in the "title:teamId" form.
     */
    private Observable<ClubV4> fetchMainTeam() {
        return XingzheApi.getClubInfo()
                .doOnNext(new Action1<ClubV4>() {
                    @Override
                    public void call(ClubV4 clubV4) {
                        if (clubV4 != null) {
                            if (App.getInstance().isLoggedIn()) {
                                User user = App.getInstance().getCurrentUser();
                                user.setMainTeam(clubV4.getTitle() + ":" + clubV4.getTeamId());
                                user.save();
                            }
                        }
                    }
                });
    }

    /**
     * Prefers the cached home list when a main team id is stored and falls back to the server
     * otherwise.
     */
    public Observable<ClubV4> getMainTeamClub() {
        final long teamId = getMainTeamId();

        if (teamId == -1) {
            return fetchMainTeam();
        } else {
            // The cache is read on the computation thread, since getMyAndJoinedClubs parses JSON.
            return Observable.just(teamId).subscribeOn(Schedulers.computation())
                    .flatMap(new Func1<Long, Observable<ClubV4>>() {
                        @Override
                        public Observable<ClubV4> call(Long cId) {
                            List<ClubV4> clubs = getMyAndJoinedClubs();
                            if (!clubs.isEmpty()) {
                                for (ClubV4 club : clubs) {
                                    // Matched by getId against the stored id; the first match is
                                    // emitted.
                                    if (club.getId() == teamId) {
                                        return Observable.just(club);
                                    }
                                }
                            }

                            // A stored id that is not in the cache, for example after
                            // clearClubCache, also ends up at the server.
                            return fetchMainTeam();
                        }
                    });
        }
    }


    /**
     * Makes a PopupMenu show item icons by calling setForceShowIcon(true) on its internal helper
     * through reflection.
     */
    public static void forceShowMenuIcons(PopupMenu popupMenu) {
        try {
            // Any failure, such as a missing field or method, is caught and ignored, so the menu
            // is simply shown without forced icons.
            Field popup = popupMenu.getClass().getDeclaredField("mPopup");
            popup.setAccessible(true);
            Object menuPopupHelper = popup.get(popupMenu);
            Class<?> classPopupHelper = menuPopupHelper.getClass();
            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
        }
    }


    /**
     * The first call installs one chat and one push listener that turn incoming messages into club
     * events; later calls only add the listener. Passing null still installs the sources.
     */
    public static synchronized void registerListener(ClubListener l) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        if (chatListener == null) {
            chatListener = new ChatClient.MessageListener() {

                @Override
                public void onMessage(EMMessage message) {
                    if (ChatClient.isEventMessage(message) || ClubUtils.isClubGroupMessage(message)) {
                        // Chat messages carry the event type and club id as int attributes, and a
                        // missing attribute reads as 0.
                        int type = message.getIntAttribute("type", 0);
                        int clubId = message.getIntAttribute("eventId", 0);
                        notifyListeners(type, clubId, null);
                    }
                }
            };
            transmitListener = new TransmitMessageManager.TransmitListener() {

                @Override
                public void onTransmitMessage(TransmitMessage msg) {
                    int type = msg.getType();
                    // A push message without extra data reports club id -1.
                    long clubId = msg.getExtra() != null ? msg.getExtra().getEventId() : -1;
                    notifyListeners(type, clubId, null);
                }
            };

            TransmitMessageManager.getInstance().addListener(transmitListener);
            ChatClient.getInstance().addMessageListener(chatListener);
        }

        if (l != null) {
            listeners.add(new WeakReference<>(l));
        }
    }

    /**
     * Removes every entry whose weak reference still resolves to an object equal to l; a null l or
     * an empty registry does nothing.
     */
    public static synchronized void unregisterListener(ClubListener l) {
        if (l == null) {
            return;
        }

        if (listeners == null || listeners.isEmpty()) {
            return;
        }

        ClubListener ref = null;
        for (Iterator<WeakReference<ClubListener>> iterator = listeners.iterator(); iterator.hasNext(); ) {
            WeakReference<ClubListener> clubListenerWeakReference = iterator.next();
            ref = clubListenerWeakReference.get();
            if (ref != null && ref.equals(l)) {
                iterator.remove();
                ref = null;
            }
        }
    }

    /**
     * Posts one message per slot to the main-thread handler, so each listener is called on the
     * main thread even when the event comes from chat or push threads; with no registry nothing is
     * posted.
     */
    public static synchronized void notifyListeners(int event, long clubId, Object tag) {
        if (listeners != null) {
            if (eventHandler == null) {
                eventHandler = new ListenerHandler(Looper.getMainLooper());
            }
            // One message per registered slot: arg1 holds the slot index and arg2 the event. The
            // slot's weak reference is captured when the message is posted, and the handler
            // checks on delivery that it is still registered.
            for (int index = 0; index < listeners.size(); index++) {
                Pair<Long, Object> data = new Pair<>(clubId, tag);
                Message msg = eventHandler.obtainMessage(0, index, event, new Pair<>(listeners.get(index), data));
                eventHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Delivers club events on the looper it is given; notifyListeners uses the main looper.
     */
    static class ListenerHandler extends Handler {
        public ListenerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            // obj holds the slot's weak reference and the club id with its tag; arg2 holds the
            // event, and arg1 is not read here.
            Pair<WeakReference<ClubListener>, Pair<Long, Object>> payload = (Pair<WeakReference<ClubListener>, Pair<Long, Object>>) msg.obj;
            WeakReference<ClubListener> wr = payload.first;
            // Slots whose weak reference has been cleared, or which are no longer registered,
            // are skipped silently.
            boolean registered;
            synchronized (ClubPresenter.class) {
                // The check is made under the same class lock as register and unregister, so a
                // listener removed after the message was posted is not called.
                registered = listeners != null && listeners.contains(wr);
            }
            if (registered) {
                ClubListener l = null;
                if (wr != null) {
                    l = wr.get();
                }

                Pair<Long, Object> data = payload.second;
                if (l != null) {
                    try {
                        // An exception from one listener is logged and does not affect the others,
                        // because each slot is handled in its own message.
                        l.onClubEvent(msg.arg2, data.first, data.second);
                    } catch (Exception e) {
                        BikeLogger.logException("club", "", e);
                    }
                }
            }
        }
    }


    /**
     * Detaches both message sources, drops queued deliveries and empties the registry; a later
     * registerListener installs everything again.
     */
    public static synchronized void release() {
        if (chatListener != null) {
            ChatClient.getInstance().removeMessageListener(chatListener);
            chatListener = null;
        }

        if (transmitListener != null) {
            TransmitMessageManager.getInstance().removeListener(transmitListener);
            transmitListener = null;
        }

        if (eventHandler != null) {
            // notifyListeners posts every delivery with what 0, so this removes all of them before
            // they run.
            eventHandler.removeMessages(0);
            eventHandler = null;
        }

        if (listeners != null) {
            listeners.clear();
            listeners = null;
        }
    }

}
