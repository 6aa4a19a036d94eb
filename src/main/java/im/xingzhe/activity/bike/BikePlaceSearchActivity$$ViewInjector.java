/*
 * Binds the search screen's result list, its search/cancel button and its input field to the
 * activity's fields, and nulls them on reset. findRequiredView fails, naming the field, when a
 * view id is missing from the layout.
 */
package im.xingzhe.activity.bike;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class BikePlaceSearchActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final BikePlaceSearchActivity target, Object source) {
        target.mRecyclerView = (RecyclerView) finder.findRequiredView(source, R.id.listView, "field 'mRecyclerView'");
        target.mSearchAct = (TextView) finder.findRequiredView(source, R.id.search_act, "field 'mSearchAct'");
        target.editText = (EditText) finder.findRequiredView(source, R.id.editText, "field 'editText'");
    }

    public static void reset(BikePlaceSearchActivity target) {
        target.mRecyclerView = null;
        target.mSearchAct = null;
        target.editText = null;
    }
}
