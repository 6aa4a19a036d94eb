/*
 * Looks up the four views of the POI search fragment by resource id and assigns them to its
 * fields, and clears those fields again. inject must run on the fragment's inflated view before
 * any field is used. reset sets every field back to null.
 */
package im.xingzhe.mvp.view.sport;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import im.xingzhe.R;

public class MapPOISearchFragment$$ViewInjector {
    /**
     * Each lookup passes a field description, which findRequiredView uses in its error when the id
     * is absent from source.
     */
    public static void inject(ButterKnife.Finder finder, final im.xingzhe.mvp.view.sport.MapPOISearchFragment target, Object source) {
        target.searchText = (EditText) finder.findRequiredView(source, R.id.poi_search_input, "field \'searchText\'");
        target.confirmView = (TextView) finder.findRequiredView(source, R.id.poi_search_confirm, "field \'confirmView\'");
        target.resultList = (ListView) finder.findRequiredView(source, R.id.poi_result_list, "field \'resultList\'");
        target.noneView = finder.findRequiredView(source, R.id.poi_search_none, "field \'noneView\'");
    }

    /**
     * Only nulls the fields; listeners attached to the views are left in place.
     */
    public static void reset(im.xingzhe.mvp.view.sport.MapPOISearchFragment target) {
        target.searchText = null;
        target.confirmView = null;
        target.resultList = null;
        target.noneView = null;
    }
}
