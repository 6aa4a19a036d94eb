/*
 * Copies eight view references out of the given source into the activity's fields, matching each
 * by resource id, and can later clear them. inject fills each field with a view that is looked up
 * and then cast to the field's type. reset sets the same eight fields back to null, so it pairs
 * with an earlier inject once the views are no longer used.
 */
package im.xingzhe.activity.map;

import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class MultiMapPointSelectActivity$$ViewInjector {
    /**
     * Each lookup uses findRequiredView, which fails with the quoted field description when the
     * source has no view with that id. A view whose class does not match the field type makes the
     * cast throw.
     */
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.map.MultiMapPointSelectActivity target, Object source) {
        target.mapContent = (FrameLayout) finder.findRequiredView(source, R.id.map_container, "field 'mapContent'");
        target.mapChangeBtn = (ImageButton) finder.findRequiredView(source, R.id.mapChangeBtn, "field 'mapChangeBtn'");
        target.zoomIn = (ImageButton) finder.findRequiredView(source, R.id.zoomIn, "field 'zoomIn'");
        target.zoomOut = (ImageButton) finder.findRequiredView(source, R.id.zoomOut, "field 'zoomOut'");
        target.searchBtn = (Button) finder.findRequiredView(source, R.id.searchBtn, "field 'searchBtn'");
        target.searchText = (EditText) finder.findRequiredView(source, R.id.searchText, "field 'searchText'");
        target.pointMarker = (LinearLayout) finder.findRequiredView(source, R.id.pointMarker, "field 'pointMarker'");
        target.markerInfoView = (TextView) finder.findRequiredView(source, R.id.markerInfoView, "field 'markerInfoView'");
    }

    public static void reset(im.xingzhe.activity.map.MultiMapPointSelectActivity target) {
        target.mapContent = null;
        target.mapChangeBtn = null;
        target.zoomIn = null;
        target.zoomOut = null;
        target.searchBtn = null;
        target.searchText = null;
        target.pointMarker = null;
        target.markerInfoView = null;
    }
}
