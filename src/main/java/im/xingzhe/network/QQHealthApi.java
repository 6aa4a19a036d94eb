/*
 * Posts one fitness record as a form to an endpoint chosen by type (1 steps, 2 running, 3 riding),
 * using a separate default OkHttp client, and hands the result asynchronously to the caller's
 * callback. Distance, duration, calories, time and the auth fields are always sent. Steps and
 * speed are added only for certain types.
 */
package im.xingzhe.network;

import im.xingzhe.util.BikeLogger;

import java.util.Date;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class QQHealthApi {
    public static OkHttpClient httpClient = new OkHttpClient.Builder().build();

    public static void reportQQHealth(Callback callback, String authToken, String openID, int type, double distance, int duration, double speed, int cal) {
        // Any type other than 1, 2 or 3 leaves the URL empty. Building the request then throws
        // IllegalArgumentException, the catch prints it, and the callback is never called.
        String healthUrl = "";
        switch (type) {
            case 1:
                healthUrl = "https://openmobile.qq.com/v3/health/report_steps";
                break;
            case 2:
                healthUrl = "https://openmobile.qq.com/v3/health/report_running";
                break;
            case 3:
                healthUrl = "https://openmobile.qq.com/v3/health/report_riding";
                break;
        }
        BikeLogger.logBike(
                "syncQQHealth distance = " + distance +
                        ", duration = " + duration +
                        ", speed = " + speed +
                        ", calories = " + cal
        );
        try {
            FormBody.Builder formBody = new FormBody.Builder()
                    .add("pf", "qzone")
                    .add("oauth_consumer_key", "YOUR_QQ_APP_ID")
                    .add("openid", openID)
                    .add("access_token", authToken)
                    .add("time", String.valueOf(new Date().getTime() / 1000))
                    .add("distance", String.valueOf(distance))
                    .add("duration", String.valueOf(duration))
                    .add("calories", String.valueOf(cal));

            //当type为2 或 1时，传递此参数
            if (type == 2 || type == 1) {
                // The steps field carries the distance value exactly as passed in.
                formBody.add("steps", String.valueOf(distance));
            }
            //当type为 3 或 1 时，传递此参数
            if (type == 3 || type == 1) {
                // Two decimals with a minimum width of four, so 5.678 becomes "5.68" and 12.3
                // becomes "12.30".
                formBody.add("speed", String.valueOf(String.format("%4.2f", speed)));
            }
            //构建请求
            final Request request = new Request.Builder()
                    .url(healthUrl).post(formBody.build()).build();
            BikeLogger.logDebug("HttpClient", request.toString());
            httpClient.newCall(request).enqueue(callback);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
