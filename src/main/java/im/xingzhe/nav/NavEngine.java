/*
 * Drives turn-by-turn navigation: a route is loaded from a gzip file, built from stored lushu
 * points or set directly, and each accepted location fix is then matched against the route's steps
 * on a background handler thread. The first fix after a route is set splits the steps into a stack
 * of passed steps, the current step and a stack of upcoming steps whose top is the next step.
 * Later fixes advance that split, raise distance prompts before a step ends, detect arrival, and
 * search the other steps or count misses when the fix leaves the current step. Progress, arrival
 * and deviation callbacks are posted to the main looper, while onRouteReady and onError run on the
 * thread that calls setupRoute or initSteps. One shared instance is created by getInstance and
 * torn down by release, which stops navigation and quits the thread.
 */
package im.xingzhe.nav;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.LushuPoint;
import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RoutePoint;
import im.xingzhe.nav.json.RoutePolyline;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.map.GeoUtils;
import im.xingzhe.util.map.MapGeometry;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import org.json.JSONException;

/**
 * 导航过程控制引擎
 */
public class NavEngine {

    private static final String TAG = "NavEngine";

    /** 当前路线可信度较低。如，路线查询未返回 overview 属性。*/
    public static final int STATUS_NO_OVERVIEW = 40;
    /**
     * Also the metre tolerance of isOnPath, through ROUTE_DEVIATION_LIMIT: a fix farther than this
     * from a step's polyline counts as off that step.
     */
    public static final int OFF_ROUTE_DISTANCE = 50;
    /**
     * Passed to onError when the route has no steps, either from setupRoute (only when both
     * overview sources are missing) or from initSteps.
     */
    public static final int STATUS_EMPTY_STEPS = 51;

    /**
     * Set by getInstance and cleared by release; after release the next getInstance builds a new
     * engine with a new calculation thread.
     */
    private static NavEngine instance;

    private NavListener listener;

    /** 是否已初始化，仅在开始导航时为 false。*/
    private boolean initialized = false;
    /** 当前所在路段。*/
    private RouteStep currentStep;
    /** 当前路段整公里距离。*/
    private int stepDistanceKm;
    /** 已通过的路段列表。 */
    private Stack<RouteStep> passedSteps;
    /** 即将通过的路段列表。 */
    private Stack<RouteStep> upcomingSteps;
    /** 当前所在路段是否已驶近终点。 */
    private boolean nearingStepEnd;
    /** 是否是第一个路段。 */
    private boolean firstStep;
    /** 当前所在路段是否应提前通知。*/
    private boolean stepChangePending;
    /** 待播报的距离路段结束点的距离，单位米 */
    private LinkedList<Integer> pendingCheckpoints;

    /**
     * Runs file loading, route building and every progress calculation, so route state below is
     * changed on this thread.
     */
    private HandlerThread calcThread;
    private CalcHandler calcHandler;
    /**
     * Delivers listener callbacks and the yaw counters' updates on the main looper.
     */
    private Handler mainHandler;

    private Route route;
    private LatLng endPoint;
    /**
     * Recent fixes, newest first, capped at MAX_TRACK_POINTS; updateProgress checks whether the
     * end point lies near the path they form.
     */
    private LinkedList<LatLng> trackPoints;

    private boolean navigating;
    /** 连续偏航次数 >= 5 则认为是真正偏航。*/
    private int yawCount;
    /** 是否已偏航，true 代表用户已偏航。*/
    private boolean locYaw;
    /** 数据被接受的最大间距 */
    private static final int ROUTE_DEVIATION_LIMIT = OFF_ROUTE_DISTANCE;
    /** 判断是否已进入下一路段时采用的匹配距离。 */
    private static final int ROUTE_MATCH_RADIUS = 20;
    /**
     * 20 / 2.0 = 10.0, cast to 10 metres: a fix this close to endPoint ends the route before any
     * other check.
     */
    private static final int ARRIVE_RADIUS = (int) (ROUTE_MATCH_RADIUS / 2.0);
    /**
     * Fixes are accepted at most once per second, so 100 points span at least 100 seconds of
     * riding.
     */
    private static final int MAX_TRACK_POINTS = 100;

    /**
     * Wall-clock time of the last accepted fix; it starts at 0, so the first fix is always
     * accepted.
     */
    private long lastLocationTime;

    /** 段落结束前发出消息提示的距离，单位米。 */
    private static final Integer[] CHECKPOINT_DISTANCES = {500, 200, 45};

    /**
     * Fields start null in a new instance, so this branch always runs here; getLooper waits until
     * the new thread has prepared its looper.
     */
    private NavEngine() {
        if (calcThread == null || !calcThread.isAlive()) {
            calcThread = new HandlerThread("nav-calculate");
            calcThread.start();
            calcHandler = new CalcHandler(calcThread.getLooper(), this);
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    public NavListener getListener() {
        return listener;
    }

    public void setListener(NavListener listener) {
        this.listener = listener;
    }

    public static NavEngine getInstance() {
        if (instance == null) {
            instance = new NavEngine();
        }
        return instance;
    }

    /**
     * 加载路线数据文件，进入导航模式。
     * 可重复调用方法重置路线！
     * 使用该方法会在后台线程运行，完成文件读取、反序列化以及路线设置。请等待 onRouteReady 回调。
     * @param mode 路线文件格式：1 - 行者，2 - 百度。
     */
    public void loadRouteFile(final File file, final int mode) {
        // A missing file is dropped without any callback, so onRouteReady never arrives.
        if (file == null || !file.exists()) {
            return;
        }
        postToCalc(new Runnable() {
            @Override
            public void run() {
                // 读取数据
                ByteArrayOutputStream gzipOS = new ByteArrayOutputStream();
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(file);

                    // Copies the whole file in 4096-byte chunks; if a read fails, whatever bytes
                    // were copied still go on to decompression.
                    byte[] buff = new byte[4096];
                    int readBytes = -1;
                    while ((readBytes = fis.read(buff)) != -1) {
                        gzipOS.write(buff, 0, readBytes);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

                // Mode 1 expects a gzip JSON object whose "routes" array is parsed with fastjson
                // and only its first route used; an absent or empty array sets nothing. Mode 2
                // goes through BaiduRouteParser.
                if (mode == 1) {
                    String rawJson = FileUtils.gzipDecompress(gzipOS.toByteArray());
                    JSONObject jsonObject = JSON.parseObject(rawJson);
                    List<Route> routes = JSONObject.parseArray(jsonObject.getString("routes"), Route.class);
                    if (routes != null && !routes.isEmpty()) {
                        setupRoute(routes.get(0));
                    }
                } else if (mode == 2) {
                    String rawJson = FileUtils.gzipDecompress(gzipOS.toByteArray());
                    try {
                        org.json.JSONObject jsonObject = new org.json.JSONObject(rawJson);
                        Route route = BaiduRouteParser.parseRoute(jsonObject);
                        if (route != null) {
                            setupRoute(route);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Thrown inside the posted task, so it surfaces on the calculation thread
                    // rather than in loadRouteFile's caller.
                    throw new IllegalArgumentException("unknown route data source !");
                }
            }
        });
    }

    /**
     * 准备好导航所需数据。直接开始导航。
     * 导致回调 onRouteReady(route)
     */
    public void setupRoute(Route aRoute) {
        if (aRoute == null) {
            return;
        }
        route = aRoute;
        // The end point comes from the last overview point if there is one, else from the last
        // polyline point, else from the last step's end location after reporting
        // STATUS_NO_OVERVIEW.
        RoutePoint[] overview = route.getOverviewPath();
        RoutePolyline polyline = route.getOverviewPolyline();
        if (overview != null && overview.length > 0) {
            RoutePoint last = overview[overview.length - 1];
            endPoint = new LatLng(last.getLat(), last.getLng());
        } else if (polyline != null) {
            List<LatLng> polyPath = polyline.getPolyPath();
            endPoint = polyPath.get(polyPath.size() - 1);
        } else {
            if (listener != null) {
                listener.onError(STATUS_NO_OVERVIEW);
            }
            List<RouteStep> allSteps = route.getAllSteps();
            if (allSteps.isEmpty()) {
                if (listener != null) {
                    listener.onError(STATUS_EMPTY_STEPS);
                }
                BikeLogger.logWarn(TAG, "setupRoute: total steps is empty ! exit !");
                // route has already been replaced at this point, but navigating and initialized
                // are left as they were.
                return;
            }
            endPoint = allSteps.get(allSteps.size() - 1).getEndLoc().toLatLng();
        }
        // A fresh track per route, so fixes from an earlier route cannot trigger the end-point
        // check.
        trackPoints = new LinkedList<>();
        if (listener != null) {
            listener.onRouteReady(route);
        }

        // 开始导航
        initialized = false;
        // With initialized reset just above, onLocationUpdate accepts fixes again and sends the
        // next one through initSteps, so calling setupRoute mid-navigation rebuilds the step
        // stacks from scratch.
        navigating = true;
        BikeLogger.logDebug(TAG, "setupRoute - " + aRoute);
    }

    /**
     * 根据路书生成线路并开始导航
     * @param lushuId 路书 ID
     */
    public void startFromLushu(final long lushuId) {
        // Ids of zero or below are ignored without a callback.
        if (lushuId <= 0) {
            return;
        }
        postToCalc(new Runnable() {
            @Override
            public void run() {
                List<LushuPoint> points = LushuPoint.getByLushuId(lushuId);
                if (points == null || points.isEmpty()) {
                    return;
                }
                List<LatLng> allPoints = new ArrayList<>(points.size());
                for (LushuPoint pp : points) {
                    allPoints.add(pp.getLatLng());
                }
                PolyAnalyzer analyzer = new PolyAnalyzer();
                // The route is built from the stored points, written to disk, and only then set
                // up, all on the calculation thread.
                Route route = analyzer.analyze(allPoints);
                Lushu lushu = Lushu.getById(lushuId);
                saveDirectionFile(route, lushu);
                setupRoute(route);
            }
        });
    }

    /**
     * Writes {"routes":[route]} gzipped to lushu/direction/<uuid>.xz, the same shape loadRouteFile
     * reads in mode 1.
     */
    private void saveDirectionFile(Route route, Lushu lushu) {
        JSONObject json = new JSONObject();
        Route[] routes = new Route[]{route};
        json.put("routes", routes);
        String jsonString = json.toJSONString();
        String filename = lushu.getUuid() + ".xz";
        String path = FileUtils.buildExternalDirectoryPath(new String[]{"lushu/direction/"});
        String filePath = path + filename;
        String md5  = FileUtils.writeGzipFile(jsonString, filePath);
        BikeLogger.logDebug("zdf", "saveDirectionFile, filePath = " + filePath + ", md5 = " + md5);

    }


    public boolean isNavigating() {
        return this.navigating;
    }

    /**
     * quit stops the calculation looper without running tasks still queued on it; tasks already
     * posted to the main looper can still run.
     */
    public static void release() {
        if (instance != null) {
            instance.stopNavigation();
            if (instance.calcThread != null) {
                instance.calcThread.quit();
            }
            instance.calcThread = null;
            instance = null;
        }
    }

    /**
     * 处理位置变化的核心函数
     */
    public void onLocationUpdate(final double latitude, final double longitude, final float bearing) {
        if (!navigating) {
            return;
        }
        final long tick = System.currentTimeMillis();
        // Drops fixes less than 1000 ms after the last accepted one: with fixes at 0, 600 and 1100
        // ms, the one at 600 is dropped and the one at 1100 is kept.
        if (tick - lastLocationTime < 1000) {
            return;
        }
        lastLocationTime = tick;
        if (initialized) {
            postToCalc(new Runnable() {
                @Override
                public void run() {
                    updateProgress(new LatLng(latitude, longitude), bearing);
                }
            });
        } else {
            postToCalc(new Runnable() {
                @Override
                public void run() {
                    // Reads the route field when the task runs; onStepsChanged is posted only if a
                    // next step exists, so a one-step route gets no such callback.
                    initSteps(route, new LatLng(latitude, longitude));
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && upcomingSteps != null && !upcomingSteps.isEmpty()) {
                                RouteStep nextStep = upcomingSteps.peek();
                                listener.onStepsChanged(currentStep, nextStep);
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * 结束导航。
     */
    public void stopNavigation() {
        // initialized is not reset here; setupRoute resets it when a new route starts.
        if (navigating) {
            if (upcomingSteps != null) {
                upcomingSteps.clear();
            }
            if (passedSteps != null) {
                passedSteps.clear();
            }
            route = null;
            navigating = false;
            BikeLogger.logDebug(TAG, "navigation end !");
        }
    }

    /**
     * 初始化导航过程。根据第一次提交的定位找出当前路段放到 currentStep，将之前（旧）的放入 passedSteps，
     * 剩下的（新的）放入 upcomingSteps。随后回调 onStepsChanged 用于更新近处的详细路线面板。
     * @param px 当前位置坐标。
     */
    private void initSteps(Route aRoute, LatLng px) {
        List<RouteStep> allSteps = aRoute.getAllSteps();
        if (allSteps.isEmpty()) {
            if (listener != null) {
                listener.onError(STATUS_EMPTY_STEPS);
            }
            BikeLogger.logWarn(TAG, "initSteps: all steps is empty ! exit !");
            return;
        }

        // 寻找最近的段落
        passedSteps = new Stack<>();
        upcomingSteps = new Stack<>();
        // Strict less-than keeps the earliest step on ties: distances 30, 12, 12 give minIndex 1.
        int minDistance = Integer.MAX_VALUE;
        int minIndex = 0;
        for (int i = 0; i < allSteps.size(); i++) {
            int distance = allSteps.get(i).calMinDistance(px);
            if (distance < minDistance) {
                minIndex = i;
                minDistance = distance;
            }
        }
        // A distant first fix is only logged; the nearest step is still taken as current.
        if (minDistance > ROUTE_DEVIATION_LIMIT) {
            BikeLogger.logWarn(TAG, "current location is far away from the route, min distance = " + minDistance);
        }
        currentStep = allSteps.get(minIndex);
        // Rounded to whole kilometres, e.g. a 2600 m step gives 3; updateProgress compares later
        // distances with this value.
        stepDistanceKm = metersToKm(currentStep.getDistance().getValue());
        nearingStepEnd = false;
        // stepChangePending is set but firstStep keeps the departure notice in updateProgress from
        // firing on the first step.
        stepChangePending = true;
        firstStep = true;
        pendingCheckpoints = new LinkedList<>(Arrays.asList(CHECKPOINT_DISTANCES));

        // 准备提示
        for (int i = 0; i < minIndex; i++) {
            passedSteps.push(allSteps.get(i));
        }
        // Pushed from the last step backwards so pop returns steps in route order: for steps 0 to
        // 4 with minIndex 1, pushes 4, 3, 2 and the top is 2.
        for (int i = allSteps.size() - 1; i > minIndex; i--) {
            upcomingSteps.push(allSteps.get(i));
        }

        // Set last, so a fix arriving before this point is still sent to initSteps.
        initialized = true;
        BikeLogger.logDebug(TAG, "nav engine first init finished. current step index = " + minIndex + " min distance = " + minDistance);
    }

    /**
     * 重要 ---- 该处理过程在独立的线程中进行，不可直接操作界面元素。应通过 Handler
     * 将导航信息展示到界面。
     */
    private void updateProgress(LatLng px, float speed) {
        // The third argument of onLocationUpdate arrives here as speed and only affects alert
        // distances through getAlertDistance.
        if (GeoUtils.distance(endPoint, px) < ARRIVE_RADIUS) {
            // 路线结束
            onArrived();
            BikeLogger.logDebug(TAG, "close to end point.");
            return;
        }

        // strategy - 1 检查偏航
        trackPoints.addFirst(px); // 存入最近轨迹，偏航后依然存入！
        // New fixes go to the head, so trimming the tail keeps the newest 100.
        if (trackPoints.size() > MAX_TRACK_POINTS) {
            trackPoints.removeLast();
        }
        // yawCount and locYaw are changed only inside tasks posted to the main looper.
        if (isOnPath(px, currentStep.getPolyPath())) {
            // 1.1 检查是否恢复
            postToMain(new Runnable() {
                @Override
                public void run() {
                    yawCount = 0;
                    if (locYaw) {
                        locYaw = false;
                        if (listener != null) {
                            listener.onYawRecovered(currentStep);
                        }
                    }
                }
            });
            // 1.2 检查终点是否位于最近的轨迹上
            if (isOnPath(endPoint, trackPoints)) {
                // Catches passing the destination without a fix within ARRIVE_RADIUS of it, as
                // long as the recent track runs near it.
                onArrived(); // 目的地位于最近的轨迹上
                BikeLogger.logDebug(TAG, "end points on the latest path.");
            } else if (!upcomingSteps.isEmpty()) {
                // strategy - 2 检查是否达到结束点
                final RouteStep nextStep = upcomingSteps.peek();
                // Uses the tighter 20 m ROUTE_MATCH_RADIUS rather than the 50 m on-path tolerance
                // when deciding that the next step has been reached.
                boolean reachNextStart = isOnPathWithRadius(px, nextStep.getPolyPath(), ROUTE_MATCH_RADIUS);
                // The step end is converted with CoordinateTransform.toWgs84 before measuring the
                // straight-line distance to the fix.
                LatLng wgs84EndLoc = CoordinateTransform.toWgs84(currentStep.getEndLoc().toLatLng());
                double toEndDistance = GeoUtils.distance(px, wgs84EndLoc);

                // 非首个路段且尚未通知时，驶离路段起点后通知路段切换
                if (stepChangePending && !firstStep) {
                    LatLng wgs84NextStart = CoordinateTransform.toWgs84(currentStep.getStartLoc().toLatLng());
                    double maxDistance = GeoUtils.distance(wgs84NextStart, wgs84EndLoc);
                    BikeLogger.logDebug("nav", "new step distance = " + toEndDistance + " step distance = " + maxDistance);
                    // Fires once the fix is more than 10 m nearer the step end than the step start
                    // is: start to end 300 m and fix 285 m from the end gives 295 < 300, so the
                    // notice is posted.
                    if (toEndDistance + 10 < maxDistance) {
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    BikeLogger.logDebug(TAG, "current step changed. current step = " + currentStep);
                                    listener.onStepSwitched(currentStep, nextStep, false);
                                }
                            }
                        });
                        // Cleared so the notice is sent once per step; strategy 4 sets it again on
                        // the next step.
                        stepChangePending = false;
                    }
                }

                // strategy - 3 发出提示
                // Nothing of the step being left once the rider is on the next one: strategy 4 moves on to it.
                if (nearingStepEnd && !reachNextStart) {
                    // At most one checkpoint fires per fix: with 200 and 45 left and a value of 5,
                    // the limit is 200 + 10 = 210, so a fix 190 m from the end removes 200 and
                    // prompts.
                    if (!pendingCheckpoints.isEmpty() && toEndDistance < getAlertDistance(pendingCheckpoints.peek(), speed)) {
                        pendingCheckpoints.remove();
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onStepSwitched(currentStep, nextStep, true);
                                }
                            }
                        });
                    }
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            // currentStep and route are read when this task runs on the main
                            // thread, not when it is posted.
                            if (listener != null && route != null) {
                                // 百度取当前路段详情，行者取下一段详情
                                RouteStep heedStep = route.getPlanSource() == Route.PlanSource.Baidu ? currentStep : nextStep;
                                BikeLogger.logDebug(TAG, "step info update. current step = " + currentStep + ", distance = " + toEndDistance);
                                listener.onStepProgress(heedStep, toEndDistance);
                            }
                        }
                    });
                } else if (!nearingStepEnd) {
                    // 当前剩余距离取整
                    int intKmDistance = metersToKm(toEndDistance);
                    // metersToKm rounds half up, so 2499 m gives 2 and 2500 m gives 3.
                    int prevKm = stepDistanceKm;
                    // Fires when the rounded km has dropped by 2 or more since the last
                    // stored value, e.g. 5 to 3, and stores the new value.
                    if (prevKm - intKmDistance > 1) {
                        // 更新整公里到达距离
                        stepDistanceKm = intKmDistance;
                        // 沿途走了整公里数，播报
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    BikeLogger.logDebug(TAG, "along current step go ahead. current step = " + currentStep);
                                    listener.onAlongStep(currentStep, toEndDistance);
                                }
                            }
                        });
                    }

                    // 检查是否靠近当前路段终点。
                    int threshold = pendingCheckpoints.peek();
                    // In this branch the checkpoint list is still full, because it is refilled
                    // whenever nearingStepEnd is cleared, so threshold is the first distance, 500.
                    float dynamicThreshold = getAlertDistance(threshold, speed);
                    // 阈值不超过当前路段长度的一半
                    RouteStep.IntValuePair value = currentStep.getDistance();
                    // Caps the threshold at half the step length: a 600 m step with a value of 5
                    // gives min(510, 300) = 300.
                    dynamicThreshold = value.getValue() / 2 < dynamicThreshold ? value.getValue() / 2 : dynamicThreshold;
                    if (!nearingStepEnd && (reachNextStart || toEndDistance < dynamicThreshold)) {
                        nearingStepEnd = true;
                        // current step 在还未切换时是已完成的段落
                        final RouteStep passedStep = currentStep;
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    BikeLogger.logDebug(TAG, "current step changed. last step = " + passedStep + " current step = " + currentStep);
                                    listener.onStepSwitched(passedStep, nextStep, true);
                                }
                            }
                        });
                        // Drops the checkpoint just used, then any that are already at or beyond
                        // the remaining distance or within 40 m of it: nearing at 180 m removes
                        // 500 and 200 and keeps 45.
                        pendingCheckpoints.remove();
                        // 移除过近的提前提示，有利于播报通顺
                        while (!pendingCheckpoints.isEmpty()
                                && (pendingCheckpoints.peek() >= toEndDistance || Math.abs(pendingCheckpoints.peek() - threshold) < 40)) {
                            pendingCheckpoints.remove();
                        }
                    }
                }

                // strategy - 4  检查是否进入下一个段落
                if (reachNextStart) {
                    // upcomingSteps is non-empty here by the enclosing check; the per-step state
                    // is reset so checkpoints, km rounding and the departure notice start again
                    // for the new step.
                    passedSteps.push(currentStep);
                    currentStep = upcomingSteps.pop();
                    stepDistanceKm = metersToKm(currentStep.getDistance().getValue());
                    pendingCheckpoints = new LinkedList<>(Arrays.asList(CHECKPOINT_DISTANCES));
                    stepChangePending = true;
                    firstStep = false;
                    nearingStepEnd = false;
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null && route != null) {
                                // 百度取当前路段详情，行者取下一段详情
                                RouteStep heedStep = route.getPlanSource() == Route.PlanSource.Baidu ? currentStep : nextStep;
                                // nextStep was peeked before the pop, so it is the step just
                                // entered and both plan sources report that step, as long as
                                // currentStep has not moved again by the time this runs.
                                listener.onStepProgress(heedStep, -1);
                            }
                        }
                    });
                }
            }
        } else {
            // The search runs on the calculation thread; its result is handled on the main looper.
            final boolean found = searchCurrentStep(px);
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        if (found) {
                            BikeLogger.logDebug(TAG, "search current step, step = " + currentStep + ",  locYaw = " + locYaw);
                            yawCount = 0;
                            if (locYaw) {
                                locYaw = false;
                                listener.onYawRecovered(currentStep);
                            } else {
                                // Reports the last passed step, or null when none, together with
                                // the step just found, without forcing a prompt.
                                listener.onStepSwitched(passedSteps == null || passedSteps.isEmpty() ? null : passedSteps.peek(), currentStep, false);
                            }
                        } else {
                            // 不在当前位置附近线路上，连续5个通知导致偏航（5 秒时间）
                            yawCount++;
                            // Each accepted fix off the route adds one, so detection needs five
                            // misses in a row, at least five seconds; the count is reset
                            // afterwards, so onYawDetected repeats every five further misses.
                            if (yawCount < 5) {
                                return;
                            }
                            BikeLogger.logDebug(TAG, "current location yaw !!!" + currentStep);
                            yawCount = 0;
                            locYaw = true;
                            listener.onYawDetected(currentStep);
                        }
                    }
                }
            });
        }
    }

    /**
     * navigating is cleared inside the main-thread task and only when a listener is set.
     */
    private void onArrived() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    BikeLogger.logDebug(TAG, "arrived destination !");
                    listener.onArrived();
                    navigating = false;
                }
            }
        });
    }

    /**
     * Rounds half up: 1499 m gives 1, 1500 m gives 2.
     */
    private int metersToKm(double meters) {
        return Math.round(((float) meters) / 1000f);
    }

    /**
     * 识别当前位置在哪条路段上。从当前路段前后两侧向外交替搜索。
     * 该方法在当前位置不在当前路段上时被调用。
     */
    private boolean searchCurrentStep(LatLng location) {
        long tick = System.currentTimeMillis();

        List<RouteStep> allSteps = route.getAllSteps();
        int size = allSteps.size();
        if (size == 0) {
            BikeLogger.logWarn(TAG, "searchCurrentSteps: all steps is empty ! exit !");
            return false;
        }

        boolean found = false;
        // from the next step till the last step
        int i = passedSteps.size() + 1;
        // from the previous step back to the first step
        int j = passedSteps.size() - 1;
        int index = -1;
        // passedSteps.size() is the current step's index; the search checks ahead before behind
        // each round, so for index 3 of 8 the order is 4, 2, 5, 1, 6, 0, 7, and the current step
        // itself is skipped.
        while (i < size || j >= 0) {
            if (i < size) {
                if (isOnPath(location, allSteps.get(i).getPolyPath())) {
                    index = i;
                    found = true;
                    break;
                }
            }

            if (j >= 0) {
                if (isOnPath(location, allSteps.get(j).getPolyPath())) {
                    index = j;
                    found = true;
                    break;
                }
            }
            i++;
            j--;
        }

        // Rebuilds the stacks as initSteps does; stepChangePending and firstStep keep their
        // earlier values.
        if (found) {
            currentStep = allSteps.get(index);
            stepDistanceKm = metersToKm(currentStep.getDistance().getValue());
            nearingStepEnd = false;
            pendingCheckpoints = new LinkedList<>(Arrays.asList(CHECKPOINT_DISTANCES));

            passedSteps.clear();
            upcomingSteps.clear();
            for (int k = 0; k < index; k++) {
                passedSteps.push(allSteps.get(k));
            }
            for (int k = allSteps.size() - 1; k > index; k--) {
                upcomingSteps.push(allSteps.get(k));
            }
            BikeLogger.logDebug(TAG, "search current steps cost = " + (System.currentTimeMillis() - tick));
            return true;
        } else {
            // On the last step the recent track is cut back to this fix, so the end-point check
            // later only uses fixes from here on.
            if (upcomingSteps.isEmpty()) {
                trackPoints.clear();
                trackPoints.add(location);
            }
            BikeLogger.logDebug(TAG, "search current steps cost = " + (System.currentTimeMillis() - tick));
            return false;
        }
    }

    private static boolean isOnPath(LatLng location, List<LatLng> points) {
        return MapGeometry.isNearPath(location, points, true, ROUTE_DEVIATION_LIMIT);
    }

    private static boolean isOnPathWithRadius(LatLng location, List<LatLng> points, double radius) {
        return MapGeometry.isNearPath(location, points, true, radius);
    }

    private void postToMain(Runnable runnable) {
        if (mainHandler != null) {
            mainHandler.post(runnable);
        }
    }

    private void postToCalc(Runnable runnable) {
        if (calcHandler != null) {
            calcHandler.post(runnable);
        }
    }

    /**
     * 根据速度和默认距离阈值，动态计算报警阈值。阈值增加速度的两倍，速度上限按 12 计。
     */
    private float getAlertDistance(int minDistance, float speed) {
        // Negative values count as 0 and values above 12 as 12: minDistance 200 gives 216 at 8 and
        // 224 at 20.
        if (speed < 0) {
            speed = 0;
        }
        return minDistance + (speed > 12 ? 12 : speed) * 2;
    }


    public interface NavListener {
        /**
         * 偏航时触发
         */
        void onYawDetected(RouteStep lastStep);

        /**
         * 路线设置完成时触发。
         */
        void onRouteReady(Route route);

        /** 导航初始化完成后触发，给出当前路段和下一路段。*/
        void onStepsChanged(RouteStep currentStep, RouteStep nextStep);

        /** 路段变更时触发，路段结束前提前播报。*/
        void onStepSwitched(RouteStep previousStep, final RouteStep currentStep, boolean forcePrompt);

        /**
         * Posted when the rounded kilometres to the step end drop by two or more from the stored
         * value.
         */
        void onAlongStep(RouteStep currentStep, double distanceLeft);

        /** 剩余距离更新，单位，米（meters）；进入新路段时为 -1。*/
        void onStepProgress(RouteStep currentStep, double distanceLeft);

        /**
         * 到达终点时触发
         */
        void onArrived();

        /**
         * Sent on the first on-route fix, or successful step search, after onYawDetected.
         */
        void onYawRecovered(RouteStep currentStep);

        /**
         * Receives STATUS_NO_OVERVIEW or STATUS_EMPTY_STEPS.
         */
        void onError(int code);

    }
}
