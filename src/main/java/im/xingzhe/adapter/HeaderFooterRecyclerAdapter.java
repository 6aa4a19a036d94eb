package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * A list adapter that wraps another one and shows header and footer views around its rows.
 */
public class HeaderFooterRecyclerAdapter extends HeaderFooterAdapter2 {

    public HeaderFooterRecyclerAdapter(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
