package im.xingzhe.util.map;

/**
 * The start settings of a map screen (BaiduMapFragment, OsmMapFragment), put into the fragment's
 * arguments; a setting left null keeps the fragment's default. The recording screen sets them under
 * the names on the left, the fragments read them under either name:
 * zoom = zoomLevel, mapType = locationMode, layerType = tileType, compassEnabled = drawLocation,
 * trafficMode = compassMargin, indoorEnabled = enableCompass, scaleEnabled = enableScaleBar.
 */
public class MapFragmentConfiguration {

    private Double latitude;
    private Double longitude;
    private Float zoomLevel;
    private Integer locationMode;
    private Integer tileType;
    private Boolean drawLocation;
    private Integer compassMargin;
    private Boolean enableCompass;
    private Boolean enableScaleBar;

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setZoom(float zoom) {
        this.zoomLevel = zoom;
    }

    public Float getZoom() {
        return zoomLevel;
    }

    public Float getZoomLevel() {
        return zoomLevel;
    }

    public void setMapType(int mapType) {
        this.locationMode = mapType;
    }

    public Integer getMapType() {
        return locationMode;
    }

    public Integer getLocationMode() {
        return locationMode;
    }

    public void setLayerType(int layerType) {
        this.tileType = layerType;
    }

    public Integer getLayerType() {
        return tileType;
    }

    public Integer getTileType() {
        return tileType;
    }

    public void setCompassEnabled(boolean enabled) {
        this.drawLocation = enabled;
    }

    public Boolean getCompassEnabled() {
        return drawLocation;
    }

    public Boolean getDrawLocation() {
        return drawLocation;
    }

    public void setTrafficMode(int trafficMode) {
        this.compassMargin = trafficMode;
    }

    public Integer getTrafficMode() {
        return compassMargin;
    }

    public Integer getCompassMargin() {
        return compassMargin;
    }

    public void setIndoorEnabled(boolean enabled) {
        this.enableCompass = enabled;
    }

    public Boolean getIndoorEnabled() {
        return enableCompass;
    }

    public Boolean getEnableCompass() {
        return enableCompass;
    }

    public void setScaleEnabled(boolean enabled) {
        this.enableScaleBar = enabled;
    }

    public Boolean getScaleEnabled() {
        return enableScaleBar;
    }

    public Boolean getEnableScaleBar() {
        return enableScaleBar;
    }
}
