package im.xingzhe.util.map;

import android.view.View;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.activity.map.MapLocationUtils;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.util.UserImageHelper;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class LatestLocationBubble extends org.osmdroid.views.overlay.l{

    private LatestLocation latestLocation;
    private static LatestLocationBubble currentBubble;

    public static void closeCurrentBubble() {
        if (currentBubble != null && currentBubble.e()) {
            currentBubble.d();
        }
    }

    public LatestLocationBubble(final MapView mapView, LatestLocation latestLocation) {
        super(R.layout.popview, mapView);
        this.latestLocation = latestLocation;
    }

    @Override
    public void a(Object k) {

        // At most one bubble is tracked in currentBubble, and the previous one is handled before
        // this one replaces it.
        closeCurrentBubble();

        this.h = (org.osmdroid.views.overlay.k) k;

        h.a(latestLocation.getServerUser().getName());
        h.b(MapLocationUtils.formatLocationInfo(latestLocation));


        super.a(k);
        TextView nameTV = (TextView) e.findViewById(R.id.bubble_title);

        nameTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UserImageHelper.getInstance().openUserProfile(g.getContext(), latestLocation.getServerUser().getUserId());
            }
        });

        // Disable drop down message action listener
        e.setOnClickListener(null);

        View close = e.findViewById(R.id.bubble_close);
        close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                d();
            }
        });

        // Assigned last, only once setup has run through.
        currentBubble = this;
    }

    @Override
    public void b() {
        super.b();
        // A newer bubble may already hold currentBubble. Clearing it unconditionally would lose
        // that reference.
        if (this == currentBubble) {
            currentBubble = null;
        }
    }

    @Override
    public void a(Object k, GeoPoint pos, int offsetX, int offsetY) {
        // Only the vertical offset is scaled, to a tenth and truncated: 50 becomes 5, and 9
        // becomes 0.
        super.a(k, pos, offsetX, (int) (0.1f * offsetY));
    }
}
