/*
 * Runs turn-by-turn navigation as a bound Android service. Clients bind, register
 * NavigationServiceCallback objects and start a route through the binder. The route can be a Route
 * object, a file key or a server id, and each is handed to the NavEngine singleton. Location
 * updates from SystemLocationManager feed the engine and are cached in currentLocation. The engine
 * reports back through the NavListener methods this service registers in onCreate. Those methods
 * turn steps into spoken text for the optional TtsNavPrompter and into onPrompt and status calls
 * to every registered client. The callbacks list is created in onCreate, so onCreate must run
 * before any binder or listener method.
 */
package im.xingzhe.service;

import android.app.Service;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.TextUtils;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.calc.data.LocationPoint;
import im.xingzhe.nav.NavEngine;
import im.xingzhe.nav.json.Route;
import im.xingzhe.nav.json.RouteStep;
import im.xingzhe.nav.voice.NavPrompter;
import im.xingzhe.nav.voice.TtsNavPrompter;
import im.xingzhe.settings.SystemLocationManager;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.map.GeoUtils;

import java.io.File;
import java.util.LinkedList;

public class NavigationService extends Service implements NavEngine.NavListener{

    /**
     * Cap on voice prompts per off-route episode; reminderCount is compared against it and reset
     * in onRouteReady and onYawRecovered.
     */
    public static final int MAX_REMINDERS = 5;

    /*******************************************
     *  inner class
     *******************************************/

    private NavigationService2.NavigationServiceStub binder = new NavigationService2.NavigationServiceStub() {
        @Override
        public boolean isNavigating() throws RemoteException {
            return NavEngine.getInstance().isNavigating();
        }

        @Override
        public void registerListener(NavigationServiceCallback callback) throws RemoteException {
            // Under the callbacks lock, null and already-registered callbacks are ignored, so each
            // client is notified at most once per broadcast.
            synchronized (callbacks) {
                if(callback != null && !callbacks.contains(callback)){
                    callbacks.add(callback);
                    BikeLogger.logInfo("nav", "registerCallback" + callback);
                }
            }
        }

        @Override
        public void unregisterListener(NavigationServiceCallback callback) throws RemoteException {
            if(callback != null){
                synchronized (callbacks) {
                    callbacks.remove(callback);
                }
            }
        }

        @Override
        public void setRoute(Route route) throws RemoteException {
            // The binder method names don't match what they do: this one, like the next two,
            // forwards to one of the service's route-start methods, and each of those first stops
            // any running navigation.
            NavigationService.this.startRoute(route);
        }

        @Override
        public void setVoicePrompt(String name) throws RemoteException {
            // Passes the string as a route file key; see startRouteFromFile for the .xz and .bd
            // lookup.
            NavigationService.this.startRouteFromFile(name);
        }

        @Override
        public void setRefreshInterval(long serverId) throws RemoteException {
            // Passes the value as a server route id; ids of zero or less are ignored by
            // startRouteById.
            NavigationService.this.startRouteById(serverId);
        }

        @Override
        public void stopNavigating() throws RemoteException {
            NavEngine.getInstance().stopNavigation();
        }

        @Override
        public void setEnabled(boolean enabled) throws RemoteException {
            // Toggles voice output. Enabling creates the prompter if it doesn't exist yet.
            // Disabling only stops current playback and keeps the prompter instance, so
            // re-enabling reuses it.
            if (enabled) {
                if (!playVoice) {
                    playVoice = true;
                    NavigationService.this.initVoiceGuide();
                }
            } else {
                if (playVoice) {
                    if (voiceGuide != null) {
                        voiceGuide.stopPlayback();
                    }
                    playVoice = false;
                }
            }

        }
    };


    /*******************************************
     *  attribute
     *******************************************/

    private LinkedList<NavigationServiceCallback> callbacks;
    /**
     * Created lazily by initVoiceGuide while playVoice is true; released only in onDestroy.
     */
    private NavPrompter voiceGuide;
    private boolean playVoice = true;
    /**
     * Set in onRouteReady from the route's plan source; it picks between the Google and Baidu step
     * handlers and the instruction field used in onStepProgress.
     */
    private boolean googleRoute;
    /**
     * Time in milliseconds of the last off-route voice prompt. It starts at 0, so the first yaw
     * after service start passes the 30-second test at once.
     */
    private long lastReminderTime;
    private long reminderCount;

    /**
     * Latest fix, used to measure the distance to the next step's start point. It stays null until
     * the first update arrives.
     */
    private Location currentLocation;
    private SystemLocationManager.LocationCallback locationListener = new SystemLocationManager.LocationCallback() {
        @Override
        public void onLocationUpdate(LocationPoint location) {
            // The location is cached before the engine is fed, so any step callback the engine
            // makes in response already sees this fix.
            currentLocation = location.getLocation();
            NavEngine.getInstance().onLocationUpdate(
                    location.getLatitude(),
                    location.getLongitude(),
                    location.getSpeed()
            );
        }

        @Override
        public void onGpsStatusChanged(int event, GpsStatus status) {
        }
    };


    /*******************************************
     *  method
     *******************************************/

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {

        BikeLogger.logInfo("nav", "onBind" + intent);

        /*
        将{@link NavigationServiceStub}作为NavigationService's contract.
         */
        if (intent != null) {
            // Binding resets navigation and re-reads the play_voice extra, which defaults to true.
            // A null intent makes the service stop itself and return no binder.
            NavEngine.getInstance().stopNavigation();
            playVoice = intent.getBooleanExtra("play_voice", true);
            initVoiceGuide();
            return binder;
        } else {
            stopSelf();
            return null;
        }
    }

    /**
     * Returns true only for a non-null route. Any previous navigation is stopped before the new
     * route is set up.
     */
    private boolean startRoute(Route route) {

        boolean isStarted = false;
        if (route != null) {
            initVoiceGuide();
            // 上一次导航没有关闭
            NavEngine.getInstance().stopNavigation();
            NavEngine.getInstance().setupRoute(route);
            isStarted = true;
        }

        return isStarted;
    }

    /**
     * Looks for the key under the external lushu/direction folder. It tries "<key>.xz" first and
     * loads it with type 1; otherwise it tries "<key>.bd" with type 2. It returns true for any
     * non-empty key, whether or not either file exists.
     */
    private boolean startRouteFromFile(String dataKey) {

        boolean isStarted = false;
        if (!TextUtils.isEmpty(dataKey)) {
            initVoiceGuide();

            isStarted = true;
            String reduceFileName = dataKey + ".xz";
            String path = FileUtils.buildExternalDirectoryPath("lushu/direction/") + reduceFileName;
            File file = new File(path);
            if (file.exists()) {
                // 上一次导航没有关闭
                NavEngine.getInstance().stopNavigation();
                NavEngine.getInstance().loadRouteFile(file, 1);
            } else {
                String fileName = dataKey + ".bd";
                path = FileUtils.buildExternalDirectoryPath("lushu/direction/") + fileName;
                file = new File(path);
                if (file.exists()) {
                    // 上一次导航没有关闭
                    NavEngine.getInstance().stopNavigation();
                    NavEngine.getInstance().loadRouteFile(file, 2);
                }
            }
        }

        return isStarted;
    }

    /**
     * Returns true for any positive id and asks the engine to start the route with that id; zero
     * or negative ids change nothing.
     */
    private boolean startRouteById(long serverId) {
        boolean isStarted = false;
        if (serverId > 0) {
            initVoiceGuide();

            isStarted = true;
            // 上一次导航没有关闭
            NavEngine.getInstance().stopNavigation();
            NavEngine.getInstance().startFromLushu(serverId);
        }
        return isStarted;
    }

    /**
     * Creates the prompter only when voice is on and none exists yet, so repeated calls from every
     * start path are harmless.
     */
    private void initVoiceGuide() {
        if (playVoice && voiceGuide == null) {
            voiceGuide = new TtsNavPrompter(this);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        BikeLogger.logInfo("nav", "onCreate");

        initVoiceGuide();

        callbacks = new LinkedList<>();

        SystemLocationManager.getInstance().addCallback(locationListener);
        // Registers this service as the engine's listener; the step and yaw methods below are
        // called through it.
        NavEngine.getInstance().setListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        SystemLocationManager.getInstance().removeCallback(locationListener);
        // Releases the engine singleton after detaching the location callback, so no further
        // updates reach it.
        NavEngine.release();
        if (voiceGuide != null) {
            voiceGuide.release();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    /**
     * Sends one prompt to each client. A RemoteException from one client is logged and does not
     * stop delivery to the others.
     */
    private void broadcastStep(int roadMark, String context, double distance) {
        for (NavigationServiceCallback callback : snapshotCallbacks()) {
            try {
                callback.onPrompt(roadMark, context, distance);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the list under the lock, so remote calls run without holding it and clients may
     * register or unregister during a broadcast.
     */
    private LinkedList<NavigationServiceCallback> snapshotCallbacks() {
        synchronized (callbacks) {
            return new LinkedList<>(callbacks);
        }
    }

    int getManeuverType(RouteStep step) {
        return Route.parseManeuverType(step.getManeuver());
    }

    String stripHtml(String instruction) {
        // Renders the HTML to plain text and turns every "/" into a space, e.g. "A/B" becomes "A
        // B".
        return Html.fromHtml(instruction).toString().replaceAll("/", " ");
    }

    /**
     * Takes the text inside the last <b>...</b> pair. If that text is non-empty and the string
     * being searched ends with the nav_road string, it returns the nav_step_changed_ahead prompt
     * for it. Otherwise it cuts the string just before that <b> and repeats the test on the
     * earlier part. It returns null when no <b> or </b> remains.
     */
    @Nullable
    String findRoadInstruction(String htmlInstruction) {
        int boldStart = htmlInstruction.lastIndexOf("<b>");
        if (boldStart != -1) {
            int boldEnd = htmlInstruction.lastIndexOf("</b>");
            if(boldEnd != -1){
                String text = htmlInstruction.substring(boldStart + 3, boldEnd);
                String roadCn = getString(R.string.nav_road);
                if (!TextUtils.isEmpty(text) && htmlInstruction.endsWith(roadCn)) {
                    return getString(R.string.nav_step_changed_ahead, text);
                } else {
                    htmlInstruction = htmlInstruction.substring(0, boldStart);
                    return findRoadInstruction(htmlInstruction);
                }
            }
        }
        return null;
    }

    /**
     * Returns null under 50 m, so callers skip the spoken distance. From 50 m to 99 m it rounds
     * down to tens, e.g. 73 becomes "70". From 100 m to 999 m it rounds down to hundreds, e.g. 456
     * becomes "400". Spaces are stripped from the formatted unit string.
     */
    String formatDistance(double distance) {
        if (distance < 1000) {
            if (distance < 50) {
                return null;
            }
            int d = (int) distance;
            if (distance < 100) {
                d = d / 10 * 10;
            } else {
                d = d / 100 * 100;
            }
            return App.getInstance().getString(R.string.str_fm_unit_m_cn, "" + d).replaceAll(" ", "");
        } else {
            // Truncates to 0.1 km. For example, 1000 m gives 1.0 and 2050 m
            // gives 2.0.
            double distanceKM = (int) distance / 100 / 10.0;
            return App.getInstance().getString(R.string.str_fm_unit_km_cn, "" + distanceKM).replaceAll(" ", "");
        }
    }

    @Override
    public void onRouteReady(Route route) {
        // A new route resets the off-route reminder count, so an earlier route's yaw episodes do
        // not silence this one.
        googleRoute = route.getPlanSource() == Route.PlanSource.Google;
        reminderCount = 0;
        if (playVoice && voiceGuide != null) {
            voiceGuide.onRouteStart(route);
            BikeLogger.logDebug("nav", "init step:");
        }

        for (NavigationServiceCallback callback : snapshotCallbacks()) {
            try {
                callback.onStart();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStepsChanged(RouteStep currentStep, RouteStep nextStep) {
        // If the current step has no instruction text, the next step's instruction is used
        // instead. In that case it is prefixed with the distance to the next step's start, and the
        // prefix is added only when formatDistance gives a value, i.e. 50 m or more. The distance
        // stays -1.0 when it is not computed.
        String text = stripHtml(currentStep.getHtmlInstruction());

        String distanceStr = null;
        double distance = -1.0;
        String instruction;
        if (TextUtils.isEmpty(text)) {
            instruction = stripHtml(nextStep.getHtmlInstruction());
            if (!TextUtils.isEmpty(instruction)) {
                LatLng originLL = nextStep.getStartLoc().toLatLng();
                LatLng current = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                // The step's start point is converted to WGS84 before measuring, to match the
                // coordinate system of the system location fix.
                distance = GeoUtils.distance(current, CoordinateTransform.toWgs84(originLL));
                distanceStr = formatDistance(distance);
                if (!TextUtils.isEmpty(distanceStr)) {
                    text = getString(R.string.nav_step_changed, distanceStr, instruction);
                }
            }
        } else {
            instruction = text;
        }

        if (playVoice && voiceGuide != null) {
            voiceGuide.onStepAhead(currentStep, nextStep, text,
                    distance, googleRoute);
        }
        // Clients get the current step's maneuver and the bare instruction, not the
        // distance-prefixed voice text.
        broadcastStep(getManeuverType(currentStep), instruction, distance);
        BikeLogger.logDebug("nav", "first located step:" + text);
    }

    @Override
    public void onStepSwitched(RouteStep currentStep, RouteStep nextStep, boolean onRoute) {

        // Routes planned by Google and by other sources word their steps differently, so each gets
        // its own handler.
        if (googleRoute) {
            onGoogleStepChanged(currentStep, nextStep, onRoute);
        } else {
            onBaiduStepChanged(currentStep, nextStep, onRoute);
        }
    }

    /**
     * On route, the announced text is the next step's instruction prefixed with the distance to
     * that step's start, and it is produced only when a location fix exists and the distance is at
     * least 50 m. Off route, the text is the road prompt found in the current step's bold
     * segments. Nothing is announced or broadcast when no text results.
     */
    private void onGoogleStepChanged(RouteStep currentStep, RouteStep nextStep, boolean onRoute) {

        String text = null;
        String instruction = null;
        String distanceStr;
        double distance = -1.0;
        if (onRoute) {
            if (nextStep != null) {
                instruction = stripHtml(nextStep.getHtmlInstruction());
                if (currentLocation != null) {
                    LatLng originLL = nextStep.getStartLoc().toLatLng();
                    LatLng current = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    distance = GeoUtils.distance(current, CoordinateTransform.toWgs84(originLL));
                    distanceStr = formatDistance(distance);
                    if (!TextUtils.isEmpty(distanceStr)) {
                        text = getString(R.string.nav_step_changed, distanceStr, instruction);
                    }
                }
            }
        } else {
            if (currentStep != null) {
                text = findRoadInstruction(currentStep.getHtmlInstruction());
            }
            instruction = text;
        }

        if (!TextUtils.isEmpty(text)) {
            if (playVoice) {
                voiceGuide.onStepAheadRepeat(currentStep, nextStep, text, onRoute,
                        distance, true);
            }
            // The maneuver comes from the next step when there is one, because that is the step
            // being announced.
            broadcastStep(getManeuverType(nextStep != null ? nextStep : currentStep), instruction, distance);
            BikeLogger.logDebug("nav", "google changed step:" + text);
        }
    }

    /**
     * Mirrors the Google handler, but on route it announces the current step's end instruction and
     * needs both steps to be non-null. Off route it uses the current step's plain instruction.
     */
    private void onBaiduStepChanged(RouteStep currentStep, RouteStep nextStep, boolean onRoute) {
        String text = null;
        String instruction = null;
        String distanceStr;
        double distance = -1.0;
        if (onRoute) {
            if (currentStep != null && nextStep != null) {
                instruction = stripHtml(currentStep.getEndInstruction());
                if (currentLocation != null) {
                    LatLng originLL = nextStep.getStartLoc().toLatLng();
                    LatLng current = new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude());
                    distance = GeoUtils.distance(current, CoordinateTransform.toWgs84(originLL));
                    distanceStr = formatDistance(distance);
                    if (!TextUtils.isEmpty(distanceStr)) {
                        text = getString(R.string.nav_step_changed, distanceStr, instruction);
                    }
                }
            }
        } else {
            if (currentStep != null) {
                text = stripHtml(currentStep.getHtmlInstruction());
            }
            instruction = text;
        }

        if (!TextUtils.isEmpty(text)) {
            if (playVoice && voiceGuide != null) {
                voiceGuide.onStepAheadRepeat(currentStep, nextStep, text, onRoute,
                        distance, false);
            }
            broadcastStep(getManeuverType(currentStep), instruction, distance);
            BikeLogger.logDebug("nav", "baidu changed step:" + text);
        }
    }

    @Override
    public void onStepProgress(RouteStep currentStep, double distance) {
        String text = null;
        String distanceStr;
        // A negative distance or a missing step still gives clients a generic "navigating" status,
        // with maneuver 0 and distance -1.
        if(distance < 0 || currentStep == null){
            broadcastStep(0, getString(R.string.navigating), -1);
            return;
        }

        if (googleRoute) {
            text = stripHtml(currentStep.getHtmlInstruction());
        } else {
            text = stripHtml(currentStep.getEndInstruction());
        }

        distanceStr = formatDistance(distance);
        // The distance-prefixed prompt is only logged; clients receive the raw instruction and
        // distance.
        String prompt = !TextUtils.isEmpty(distanceStr)
                ? getString(R.string.nav_step_changed, distanceStr, text) : null;

        broadcastStep(getManeuverType(currentStep), text, distance);
        BikeLogger.logDebug("nav", "baidu changed step:" + prompt);
    }

    @Override
    public void onAlongStep(RouteStep currentStep, double onStepDistanceM) {
        // Called while the rider is partway along a step; it only plays a keep-going reminder and
        // notifies no client.
        if (playVoice && voiceGuide != null) {
            voiceGuide.onStepReminder(currentStep, getString(R.string.nav_keep_going));
        }
    }

    @Override
    public void onYawDetected(RouteStep currentStep) {

        // 偏离路线时，30秒提示一次，一共连续提醒5次
        long current = System.currentTimeMillis();
        // Example: yaws at 0 s, 10 s and 31 s give prompts at 0 s and 31 s. After the fifth prompt
        // no more are played until reminderCount is reset.
        if ((current - lastReminderTime) > 30 * 1000 && reminderCount < MAX_REMINDERS) {
            if (playVoice) {
                if (voiceGuide != null) {
                    voiceGuide.onOffRoute(currentStep);
                }
            }
            lastReminderTime = current;
            reminderCount ++;
        }

        // Clients are told on every yaw, whether or not the voice prompt was throttled.
        for (NavigationServiceCallback callback : snapshotCallbacks()) {
            try {
                callback.onStepEnter(currentStep);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onYawRecovered(RouteStep currentStep) {
        // Back on route, so the next deviation may prompt up to MAX_REMINDERS times again.
        reminderCount = 0;
        if (playVoice && voiceGuide != null) {
            String text = null;
            // For Google routes, the road name from the step's bold text is preferred; otherwise,
            // or if none is found, the generic back-on-route message is spoken.
            if (googleRoute && currentStep != null) {
                text = findRoadInstruction(currentStep.getHtmlInstruction());
            }
            if (TextUtils.isEmpty(text)) {
                text = getString(R.string.nav_yaw_back);
            }
            voiceGuide.onStepVoice(currentStep, text);
            BikeLogger.logDebug("nav", "yaw back, step:" + text);
        }

        for (NavigationServiceCallback callback : snapshotCallbacks()) {
            try {
                callback.onStepLeave(currentStep);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onArrived() {
        if (playVoice && voiceGuide != null) {
            voiceGuide.onArrive();
        }

        for (NavigationServiceCallback callback : snapshotCallbacks()) {
            try {
                // Arrival is reported to clients as onStop; navigation state in the engine is left
                // as is.
                callback.onStop();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onError(int errorCode) {
        for (NavigationServiceCallback callback : snapshotCallbacks()) {
            try {
                callback.onStatusChanged(errorCode);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Every error code is forwarded to clients first. Codes above 50 also end navigation and
        // stop the service.
        if(errorCode > 50){
            NavEngine.getInstance().stopNavigation();
            stopSelf();
        }
    }
}
