/*
 * Shows a popup for one user's latest location on an osmdroid map, with the user's name as the
 * title and text built from the location as the snippet. A static reference tracks the open popup,
 * so opening one first closes any other. The title opens the user's profile, and the close view
 * closes the popup.
 */
package im.xingzhe.util.map;

import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.map.MapLocationUtils;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.util.UserImageHelper;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class LatestLocationBubble extends org.osmdroid.views.overlay.infowindow.MarkerInfoWindow {

    private LatestLocation latestLocation;
    /**
     * Popup opened most recently and still open. It is shared by all instances, set at the end of
     * onOpen and cleared in onClose.
     */
    private static LatestLocationBubble currentBubble;

    public static void closeCurrentBubble() {
        if (currentBubble != null && currentBubble.isOpen()) {
            currentBubble.close();
        }
    }

    public LatestLocationBubble(final MapView mapView, LatestLocation latestLocation) {
        super(R.layout.popview, mapView);
        this.latestLocation = latestLocation;
    }

    @Override
    public void onOpen(Object k) {

        closeCurrentBubble();

        this.mMarkerRef = (org.osmdroid.views.overlay.Marker) k;

        // Title and snippet are set on the marker before super.onOpen, which fills the layout's
        // views from the marker.
        mMarkerRef.setTitle(latestLocation.getServerUser().getName());
        mMarkerRef.setSnippet(MapLocationUtils.buildBubbleText(latestLocation));


        super.onOpen(k);
        TextView nameTV = (TextView) mView.findViewById(R.id.bubble_title);

        nameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserImageHelper.getInstance().openUserProfile(mMapView.getContext(), latestLocation.getServerUser().getUserId());
            }
        });

        // Disable drop down message action listener
        mView.setOnClickListener(null);

        View close = mView.findViewById(R.id.bubble_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                close();
            }
        });

        currentBubble = this;
    }

    @Override
    public void onClose() {
        super.onClose();
        // Clears the reference only when it still points to this popup, so closing an older popup
        // never forgets a newer open one.
        if (this == currentBubble) {
            currentBubble = null;
        }
    }

    @Override
    public void open(Object k, GeoPoint pos, int offsetX, int offsetY) {
        // Only a tenth of the vertical offset is kept, truncated toward zero: an offsetY of -45
        // becomes -4.
        super.open(k, pos, offsetX, (int) (0.1f * offsetY));
    }
}
