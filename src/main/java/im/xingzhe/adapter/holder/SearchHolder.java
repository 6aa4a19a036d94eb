/*
 * Holds a club search row; the search view is looked up and disabled when the holder is created.
 */
package im.xingzhe.adapter.holder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.R;

public class SearchHolder extends RecyclerView.ViewHolder {

    public View searchView;

    public SearchHolder(View itemView) {
        super(itemView);
        searchView = itemView.findViewById(R.id.club_search_View);
        searchView.setEnabled(false);
    }

}
