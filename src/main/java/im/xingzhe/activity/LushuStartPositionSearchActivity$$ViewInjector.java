/*
 * Binds the nine views of LushuStartPositionSearchActivity from the inflated layout: two chooser
 * rows, two picked-point rows with their delete icons and address texts, and the search button.
 * inject requires every id to be present, and reset sets each of the nine fields back to null.
 */
package im.xingzhe.activity;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class LushuStartPositionSearchActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.activity.LushuStartPositionSearchActivity target, Object source) {
        // Each cast must match the view's class in the layout, or inject throws a
        // ClassCastException on the first mismatch.
        target.chooseStart = (RelativeLayout) finder.findRequiredView(source, R.id.chooseStart, "field 'chooseStart'");
        target.startPosition = (RelativeLayout) finder.findRequiredView(source, R.id.startPosition, "field 'startPosition'");
        target.chooseEnd = (RelativeLayout) finder.findRequiredView(source, R.id.chooseEnd, "field 'chooseEnd'");
        target.endPosition = (RelativeLayout) finder.findRequiredView(source, R.id.endPosition, "field 'endPosition'");
        target.searchBtn = (Button) finder.findRequiredView(source, R.id.searchBtn, "field 'searchBtn'");
        target.deleteEnd = (ImageView) finder.findRequiredView(source, R.id.deleteEnd, "field 'deleteEnd'");
        target.deleteStart = (ImageView) finder.findRequiredView(source, R.id.deleteStart, "field 'deleteStart'");
        target.starText = (TextView) finder.findRequiredView(source, R.id.starText, "field 'starText'");
        target.endText = (TextView) finder.findRequiredView(source, R.id.endText, "field 'endText'");
    }

    /**
     * Clears exactly the nine fields that inject assigns, leaving the activity's own coordinates
     * untouched.
     */
    public static void reset(im.xingzhe.activity.LushuStartPositionSearchActivity target) {
        target.chooseStart = null;
        target.startPosition = null;
        target.chooseEnd = null;
        target.endPosition = null;
        target.searchBtn = null;
        target.deleteEnd = null;
        target.deleteStart = null;
        target.starText = null;
        target.endText = null;
    }
}
