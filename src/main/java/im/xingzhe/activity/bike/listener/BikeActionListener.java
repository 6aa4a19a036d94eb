/*
 * Callback carrying a picked location's id, coordinates, address and weather city.
 */
package im.xingzhe.activity.bike.listener;

public interface BikeActionListener {

    void onLocationPicked(String id, double latitude, double longitude, String address, String weatherCity);

}
