/*
 * Static helpers that build a team member's location bubble and draw distance and altitude
 * measurements on the map fragment a MapHost supplies. The bubble text is HTML with a formatted
 * time, the straight-line distance from the saved current location when one exists, and the speed
 * when it is not negative. Distance measuring keeps its state in the host: each call reads the
 * host's last point and running total, draws either a start marker or a connecting line with a
 * distance label, and then stores the new point as the host's last point. Altitude measuring
 * places a small placeholder marker and replaces it with a labelled view once the elevation
 * request returns.
 */
package im.xingzhe.activity.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.fragment.BaiduMapFragment;
import im.xingzhe.fragment.BaseMapFragment;
import im.xingzhe.fragment.OsmMapFragment;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.json.LatestLocation;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BaiduMapUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.GeoUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.UserImageHelper;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MapLocationUtils {

    /**
     * The layout is inflated without a parent; the title shows the member's name and opens that
     * user's profile on click, and the close icon gets the caller's listener, so the caller
     * decides how the bubble is dismissed.
     */
    public static View createBubbleView(final Context context, final LatestLocation bubbleLocation, View.OnClickListener onCloseClickListener) {
        View popview = LayoutInflater.from(context).inflate(R.layout.popview, null);

        TextView description = (TextView) popview.findViewById(R.id.bubble_description);
        TextView header = (TextView) popview.findViewById(R.id.bubble_title);
        ImageView close = (ImageView) popview.findViewById(R.id.bubble_close);
        header.setText(bubbleLocation.getServerUser().getName());
        // 点击用户名打开用户信息
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserImageHelper.getInstance().openUserProfile(context, bubbleLocation.getServerUser().getUserId());
            }
        });
        // fromHtml is needed because buildBubbleText separates its lines with br tags.
        description.setText(Html.fromHtml(buildBubbleText(bubbleLocation)));
        close.setOnClickListener(onCloseClickListener);

        return popview;
    }

    public static String buildBubbleText(LatestLocation bubbleLocation) {
        StringBuilder sb = new StringBuilder();
        sb.append(TimeFormatter.formatTime(bubbleLocation.getDateTime().getTime(), 8));
        LatLng curLocation = AppSettings.getInstance().getCurLocation();
        if (curLocation != null) {
            // The result is treated as metres, since the next step divides it by 1000 to show
            // kilometres.
            double linearDistance = GeoUtils.calculateDistance(curLocation, new LatLng(bubbleLocation.getLatitude(), bubbleLocation.getLongitude()));
            sb.append("<br/>");
            // The #.## pattern keeps at most two decimals and drops trailing zeros, so 1500 m
            // shows as 1.5km.
            sb.append(MessageFormat.format("直线距离：{0,number,#.##}km", linearDistance / 1000));
        }
        // A negative speed counts as unknown and is left out; a speed of 0 is still shown.
        if (bubbleLocation.getSpeed() >= 0) {
            sb.append("<br/>");
            // Multiplying by 3.6 turns metres per second into km/h, e.g. 5 m/s shows as 18km/h.
            sb.append(MessageFormat.format("速度：{0,number,#.##}km/h", bubbleLocation.getSpeed() * 3.6));
        }

        return sb.toString();
    }

    /**
     * 海拔测量，在地图上显示带海拔文本的标记覆盖物。
     */
    public static void showAltitudeMarker(final MapHost mapHost, final LatLng point, final LatLng lastPoint, final TextView textView) {
        final BaseMapFragment mapFragment = mapHost.getMapFragment();
        // With no fragment, or one not attached to its activity, nothing is drawn and no elevation
        // is requested.
        if (mapFragment == null || !mapFragment.isAdded()) {
            return;
        }
        final Activity activity = mapHost.getNavActivity();
        Drawable markerDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.map_red_marker, activity.getTheme());
        // If the marker image cannot be loaded, the method stops before adding anything or
        // starting the request.
        if (markerDrawable == null) {
            return;
        }

        // The placeholder is an 8dp square; the .5/.5 anchor centres it on the point, and it goes
        // into overlay group 4, the same group it is removed from when the elevation arrives.
        int size = DensityUtil2.dpToPx(activity, 8f);
        markerDrawable.setBounds(0, 0, size, size);
        final Object marker = mapFragment.addMarker(4, point, markerDrawable, null, .5f, .5f);
        // The elevation is requested for lastPoint, while both overlays are drawn at point.
        BaiduMapUtils.requestElevation(lastPoint, new BaiduMapUtils.ResultCallback<Double>() {
            @Override
            public void onResult(final Double result) {
                // 宿主不再活动时不处理结果
                if (!mapHost.isActive()) return;

                View markerView = activity.getLayoutInflater().inflate(R.layout.map_altidute_with_text, null);
                TextView nameView = (TextView) markerView.findViewById(R.id.nameView);
                nameView.setVisibility(View.VISIBLE);
                // intValue truncates, so an elevation of 123.9 is shown as 123m.
                final String text = result.intValue() + "m";
                if (textView != null) {
                    // The info text is posted to the text view rather than set directly, so it is
                    // applied from that view's own message queue.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText(App.getInstance().getString(R.string.map_tool_altitude_info, text));
                        }
                    });
                }
                nameView.setText(text);
                // The labelled view takes the placeholder's place: it is added at the same point
                // with its anchor near the bottom, and then the placeholder marker is removed from
                // group 4.
                mapFragment.addViewOverlay(4, point, markerView, .5f, .79f);
                mapFragment.removeOverlayFromGroup(marker, 4);
            }
        });
    }

    /**
     * 显示距离测量，包括标记和距离文本。
     */
    public static void showDistanceMarker(final MapHost mapHost, final LatLng point, final LatLng lastPoint, TextView textView) {

        final BaseMapFragment mapFragment = mapHost.getMapFragment();
        // When the fragment is missing or not attached, nothing is drawn and the host's last point
        // stays unchanged.
        if (mapFragment == null || !mapFragment.isAdded()) {
            return;
        }

        final Activity activity = mapHost.getNavActivity();

        // A null last point marks the first point of a measurement, so the running total restarts
        // at 0.
        if (mapHost.getLastPoint() == null) {
            // 如果是第一个点，则显示一个起点标记。
            mapHost.setTotalDistance(0);
            final Drawable markerDrawable = ResourcesCompat.getDrawable(activity.getResources(), R.drawable.map_red_marker, activity.getTheme());
            // If the image cannot be loaded, the method returns before setLastPoint, so the next
            // call is again handled as a first point.
            if (markerDrawable == null) {
                return;
            }
            int size = DensityUtil2.dpToPx(activity, 8f);
            markerDrawable.setBounds(0, 0, size, size);

            // The start marker is added from a task run on the UI thread, in overlay group 5
            // together with the distance lines and labels.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mapFragment.addMarker(5, point, markerDrawable, null, 0.5f, 0.5f);
                }
            });
        } else {
            // 如果不是第一个点，在两点之间进行连线
            LatLng previousPoint = mapHost.getLastPoint();
            // The stored previous point is in the fragment's map coordinates, so it is turned into
            // WGS84 for Baidu and OSM fragments and used as is for any other fragment; the
            // lastPoint argument is measured against it unchanged.
            LatLng lastPointWgs84 = previousPoint;
            if (mapFragment instanceof BaiduMapFragment) {
                lastPointWgs84 = CoordinateTransform.bd09ToWgs84(previousPoint);
            } else if (mapFragment instanceof OsmMapFragment) {
                lastPointWgs84 = CoordinateTransform.toWgs84(previousPoint);
            }
            // The new segment is added to the host's total, e.g. 1200 m so far plus a 350 m
            // segment gives 1550 m, which is shown and saved for the next call.
            double distance = mapHost.getTotalDistance() + GeoUtils.calculateDistance(lastPointWgs84, lastPoint);

            // 更新测距信息
            String distanceString = BaiduMapUtils.formatDistance(distance);
            if (textView != null) {
                textView.setText(App.getInstance().getString(R.string.map_tool_distance_info, distanceString));
            }
            mapHost.setTotalDistance(distance);

            View markerView = activity.getLayoutInflater().inflate(R.layout.map_altidute_with_text, null);
            TextView nameView = (TextView) markerView.findViewById(R.id.nameView);
            // Unlike the altitude label, the distance label also shows its pointView dot.
            markerView.findViewById(R.id.pointView).setVisibility(View.VISIBLE);
            nameView.setVisibility(View.VISIBLE);
            nameView.setText(distanceString);

            // 连接上一个点。
            ArrayList<LatLng> line = new ArrayList<>(2);
            line.add(previousPoint);
            line.add(point);
            // The line joins the points in map coordinates rather than the WGS84 copy, uses a
            // partly transparent colour in group 5, and the distance label is then placed at the
            // new point.
            mapFragment.addPolyline(5, line, 0xC800A0FF, false);
            mapFragment.addViewOverlay(5, point, markerView, .5f, .79f);
        }
        // Each path that reaches here records the new point, so the next call measures from it.
        mapHost.setLastPoint(point);
    }
}
