/*
 * Holds two pieces of in-memory state: the level rules (levelRule) and the current user's
 * privilege counters (levelHP). Each refresh first loads a local copy synchronously, then starts
 * an RxJava network fetch whose parsing and caching run on the io scheduler. The field is replaced
 * on the main thread only when parsing produced a non-null object. Network errors reach empty
 * onError handlers, so the previous values stay in place. hasPermission checks the counters,
 * consumePermission decrements them and saves the row, and getMedalCapacity and hasEmptyMedalPlace
 * read the medal counts from the rules.
 */
package im.xingzhe.settings;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import im.xingzhe.App;
import im.xingzhe.model.database.LevelHP;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.level.LevelRule;
import im.xingzhe.model.json.level.TiroCoupon;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.NetSubscribe;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.JsonUtils;

import java.io.File;
import java.util.List;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * 等级用户权限管理
 */
public class LevelManager {

    /**
     * Permission codes accepted by hasPermission and consumePermission. Only WORKOUT_EXPORT,
     * WORKOUT_3D, PERMISSION_18, CLUB_CREATE and BANG_CREATE are tied to a counter; every other
     * code reports false and consumes nothing.
     */
    public static final int WORKOUT_EXPORT = 1;
    public static final int WORKOUT_3D = 2;
    public static final int PERMISSION_17 = 17;
    public static final int PERMISSION_18 = 18; // 下载路书
    public static final int PERMISSION_33 = 33;
    public static final int CLUB_CREATE = 34; // 创建车队
    public static final int PERMISSION_49 = 49;
    public static final int PERMISSION_50 = 50;
    public static final int BANG_CREATE = 65;   // 发表"邦"
    public static final int PERMISSION_66 = 66;
    public static final int PERMISSION_81 = 81;
    public static final int PERMISSION_97 = 97;

    /**
     * volatile so that another thread never sees a half-built instance through the unlocked first
     * check in getInstance.
     */
    private static volatile LevelManager instance;


    /**
     * Set by loadCachedRules. The network parse writes the fetched rules to this path, so
     * loadCachedRules has to run before fetchRulesFromNetwork.
     */
    private String cacheFilePath;
    /**
     * Null until the cache, the bundled asset or a network response parses successfully.
     */
    private LevelRule levelRule;
    /**
     * Null until loadLocalLevelHP finds a row or a network fetch succeeds.
     */
    private LevelHP levelHP;

    private LevelManager(){}

    public static LevelManager getInstance(){
        if(instance == null){
            synchronized (LevelManager.class){
                if(instance == null){
                    instance = new LevelManager();
                }
            }
        }

        return instance;
    }

    /**
     * 刷新用户等级规则
     */
    public void refreshRules(){
        loadRules();
    }

    /**
     * 加载用户等级规则数据
     */
    private void loadRules(){

        // This order sets cacheFilePath and gives callers an immediate value before the
        // asynchronous fetch replaces it.
        loadCachedRules();
        fetchRulesFromNetwork();
    }

    /**
     * 加载本地缓存的等级规则数据
     */
    private void loadCachedRules(){

        cacheFilePath =
                FileUtils.buildExternalDirectoryPath("level") +
                        File.separatorChar + "PermissionCache.json";

        String json = null;
        // A file written by an earlier network fetch takes priority over the rules bundled in
        // assets.
        if(FileUtils.fileExists(cacheFilePath)){
            json = FileUtils.readFileText(cacheFilePath);
        } else {
            json = FileUtils.readAssetText("level/PermissionCache.json");
        }

        // A parse failure is caught and leaves any existing levelRule unchanged.
        try {
            if(!TextUtils.isEmpty(json))
                levelRule = JSON.parseObject(json, LevelRule.class);

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 从网络加载等级规则数据
     */
    private void fetchRulesFromNetwork(){

        // onError is empty, so a failed fetch keeps the current rules.
        Subscriber<Object> subscriber = new Subscriber<Object>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                applyRule((LevelRule) o);
            }

            public void applyRule(LevelRule levelRule){
                // A null result from parseRule does not clear the rules already held.
                if (levelRule != null) {
                    LevelManager.this.levelRule = levelRule;
                }
            }
        };


        Call call = ApiClient2.getLevelDesc();
        // The map step casts each emitted item to String, so NetSubscribe is expected to emit the
        // response body text.
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {

                    @Override
                    public Object call(Object o) {

                        return parseRule((String) o);
                    }

                    public LevelRule parseRule(String json){
                        LevelRule levelRule = null;
                        try {
                            // Expects a body shaped like
                            // {"data":{"level_rule":...,"coupons":...}}.
                            JSONObject data = JsonUtils.getJSONObject("data", new JSONObject(json));
                            String levelJson = JsonUtils.getString("level_rule", data);
                            // The raw rule JSON is cached before it is parsed, so the next
                            // loadCachedRules reads exactly what the server sent.
                            FileUtils.writeTextFile(levelJson, cacheFilePath);
                            // 解析等级规则
                            levelRule = JSON.parseObject(levelJson, LevelRule.class);
                            // 解析优惠券
                            String couponsJson = JsonUtils.getString("coupons", data);
                            // Coupons are attached only when the rule parsed; without a rule the
                            // coupon list is dropped.
                            if (levelRule != null) {
                                List<TiroCoupon> couponList = JSON.parseArray(couponsJson, TiroCoupon.class);
                                levelRule.setTiroCouponInfoList(couponList);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return levelRule;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    public LevelRule getLevelRule(){

        return levelRule;
    }

    public LevelHP getLevelHP() {
        return levelHP;
    }

    /**
     * 刷新用户当前权限数据
     */
    public void refreshLevelHP(){
        // The local row gives an immediate value, and the network fetch then refreshes it.
        loadLocalLevelHP();
        fetchLevelHP();
    }

    private void loadLocalLevelHP(){
        User user = App.getInstance().getCurrentUser();
        if (user != null) {
            // Looks up the saved row by user id; with no logged-in user, levelHP keeps whatever it
            // held before.
            levelHP = LevelHP.getByUserId(user.getId());
        }
    }

    /**
     * 从网络加载个人权益数据
     */
    public void fetchLevelHP(){
        final User user = App.getInstance().getCurrentUser();
        // Without a user there is no owner for the result, so no request is made.
        if(user == null)
            return;
        Subscriber<Object> subscriber = new Subscriber<Object>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Object o) {
                applyLevelHP((LevelHP) o);
            }

            public void applyLevelHP(LevelHP levelHP){
                if (levelHP != null) {
                    LevelManager.this.levelHP = levelHP;
                }

            }
        };


        Call call = ApiClient2.getLevelHp();
        Observable.create(new NetSubscribe(call))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Func1<Object, Object>() {

                    @Override
                    public Object call(Object o) {

                        return parseLevelHP((String) o);
                    }

                    public LevelHP parseLevelHP(String json){
                        LevelHP levelHP = null;
                        try {

                            JSONObject data =
                                    new JSONObject(json);
                            // The "data" field carries the LevelHP object as JSON.
                            levelHP =
                                    JSON.parseObject(
                                            JsonUtils.getString("data", data),
                                            LevelHP.class);
                            if (levelHP != null) {
                                // Stamps the owner and the fetch time before saving, so
                                // loadLocalLevelHP can later find the row by this user's id.
                                levelHP.setUserId(user.getId());
                                levelHP.setUpdateTime(System.currentTimeMillis());
                                // 缓存本地
                                levelHP.save();
                            }

                            BikeLogger.logVerbose("zdf"
                                    , "levelHP = " + levelHP);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        return levelHP;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 检查用户权限
     * @param permission
     * @return
     *      true    权限可用
     *      false   权限不可用
     */
    public boolean hasPermission(int permission){

        // With no data, or expired data, the check grants access (returns true) and starts a
        // refetch instead of blocking the user.
        if (levelHP == null || levelHP.isExpired()) {
            fetchLevelHP();
            return true;
        }

        // Codes with no counter fall through every case and leave this false.
        boolean hasPermission = false;

        switch (permission) {

            case WORKOUT_EXPORT:

                // A positive remaining count grants access; for example, workoutExport 3 gives
                // true and 0 gives false.
                if (levelHP.getWorkoutExport() > 0) {
                    hasPermission = true;
                }
                break;

            case WORKOUT_3D:

                if (levelHP.getWorkout3D() > 0) {
                    hasPermission = true;
                }
                break;

            case PERMISSION_17:
                break;

            case PERMISSION_18: // 下载路书

                if (levelHP.getLushuDownload() > 0) {
                    hasPermission = true;
                }
                break;

            case PERMISSION_33:
                break;

            case CLUB_CREATE:

                if (levelHP.getClubCreate() > 0) {
                    hasPermission = true;
                }
                break;

            case PERMISSION_49:
                break;

            case PERMISSION_50:
                break;

            case BANG_CREATE:

                // Unlike the other counters this needs exactly 1, so a stored value of 2 gives
                // false.
                if (levelHP.getBangCreate() == 1) {
                    hasPermission = true;
                }
                break;

            case PERMISSION_66:
                break;

            case PERMISSION_81:
                break;

            case PERMISSION_97:
                break;

            default:
                break;
        }

        BikeLogger.logVerbose("zdf"
                , "checkPermission, hasPermission = "
                        + hasPermission + ", levelHP = " + levelHP);
        return hasPermission;
    }

    /**
     * 消耗用户权限
     * @param permission
     */
    public void consumePermission(int permission){

        // 权限数据尚未加载时无可消耗
        if (levelHP == null) {
            return;
        }

        switch (permission){

            case WORKOUT_EXPORT:
                // Decrements only while the count is above 0, so it never goes negative, and each
                // decrement is saved; for example, 3 becomes 2 and that row is saved.
                int export = levelHP.getWorkoutExport();
                if (export > 0) {
                    levelHP.setWorkoutExport(--export);
                    levelHP.save();
                }
                break;

            case WORKOUT_3D:
                int workout3D = levelHP.getWorkout3D();
                if (workout3D > 0) {
                    levelHP.setWorkout3D(--workout3D);
                    levelHP.save();
                }
                break;

            case PERMISSION_17:
                break;

            case PERMISSION_18:
                int download = levelHP.getLushuDownload();
                if (download > 0) {
                    levelHP.setLushuDownload(--download);
                    levelHP.save();
                }
                break;

            case PERMISSION_33:
                break;

            case CLUB_CREATE:
                int clubCreate = levelHP.getClubCreate();
                if (clubCreate > 0) {
                    levelHP.setClubCreate(--clubCreate);
                    levelHP.save();
                }
                break;

            case PERMISSION_49:
                break;

            case PERMISSION_50:
                break;

            case BANG_CREATE:
                int bangCreate = levelHP.getBangCreate();
                // Decremented like the others, although hasPermission treats only a value of
                // exactly 1 as granted.
                if (bangCreate > 0) {
                    levelHP.setBangCreate(--bangCreate);
                    levelHP.save();
                }
                break;

            case PERMISSION_66:
                break;

            case PERMISSION_81:
                break;

            case PERMISSION_97:
                break;

            default:
                break;
        }
    }

    /**
     * 等级权限是否可用
     */
    public boolean isAvailable(String feature) {
        // Returns true for every feature, including null.
        return true;
    }

    /**
     * 获取指定等级的勋章可容纳数
     */
    public int getMedalCapacity(int level) {
        // With no rules loaded, the capacity is 0, which makes hasEmptyMedalPlace return false.
        if(levelRule == null)
            return 0;
        List<Integer> capacities = levelRule.getMedalHangCountList();
        if (capacities != null) {
            // The level is used directly as the list index; for example, level 2 reads the third
            // entry.
            return capacities.get(level);
        }
        return 0;
    }

    /**
     * 查看是否个人勋榜有空位了...
     * @return 检测是否有空位置以让当前传参的用户添加新勋章
     */
    public boolean hasEmptyMedalPlace(User user) {
        if (user == null) {
            return false;
        }
        // 用户等级
        int level = user.getLevel();
        // 当前等级对应的最大勋章数
        int canMadelCount = getMedalCapacity(level);
        // 现勋章图片urls， 以";"分隔
        String medalUrls = user.getMedalSmall();
        // 当前已有勋章数
        int medalCount = 0;
        // Counts the ';'-separated URLs. For example, "a;b;c" gives 3 and "a" gives 1; "a;" also
        // gives 1, because split drops trailing empty strings.
        if (medalUrls != null && !TextUtils.isEmpty(medalUrls)) {
            medalCount = 1;
            if (medalUrls.contains(";")) {
                medalCount = medalUrls.split(";").length;
            }
        }
        BikeLogger.logVerbose("zdf"
            , "hasEmptyMedalPlace, medalUrls = " + medalUrls);

        BikeLogger.logVerbose("zdf"
                , "hasEmptyMedalPlace, canMadelCount = " + canMadelCount
                        + ", medalCount = " + medalCount);
        // For example, capacity 3 with 2 medals gives true, and 3 medals gives false.
        return medalCount < canMadelCount;
    }
}
