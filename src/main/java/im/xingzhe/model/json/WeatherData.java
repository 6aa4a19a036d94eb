package im.xingzhe.model.json;

import org.json.JSONObject;

/**
 * The wind of an OpenWeatherMap current-weather reply: speed (m/s) and direction (deg).
 */
public class WeatherData {

    private double windSpeed;
    private double windDeg;

    public WeatherData(JSONObject json) {
        JSONObject wind = json.optJSONObject("wind");
        if (wind != null) {
            windSpeed = wind.optDouble("speed", 0);
            windDeg = wind.optDouble("deg", 0);
        }
    }

    public double getWindSpeed() { return windSpeed; }
    public double getWindDeg() { return windDeg; }
}
