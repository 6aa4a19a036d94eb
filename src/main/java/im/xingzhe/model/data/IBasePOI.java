/*
 * Declares what a point of interest exposes: title, content and image strings, plus a position
 * that can be read and set either as a Baidu LatLng or as separate latitude and longitude doubles.
 */
package im.xingzhe.model.data;

import com.baidu.mapapi.model.LatLng;

public interface IBasePOI {

    public String getTitle();

    public void setTitle(final String title);

    public String getContent();

    public void setContent(final String content);

    public String getImage();

    public void setImage(final String image);

    public LatLng getLatLng();

    public void setLatLng(final LatLng latLng);

    public double getLatitude();

    public void setLatitude(final double latitude);

    public double getLongitude();

    public void setLongitude(final double longitude);

}
