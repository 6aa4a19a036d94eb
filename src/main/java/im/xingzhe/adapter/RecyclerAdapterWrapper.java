package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;

/**
 * Wraps a list adapter so that headers (banner, menu) and a load-more footer can be added to it.
 */
public class RecyclerAdapterWrapper extends HeaderFooterRecyclerAdapter {

    public RecyclerAdapterWrapper(RecyclerView.Adapter adapter) {
        super(adapter);
    }
}
