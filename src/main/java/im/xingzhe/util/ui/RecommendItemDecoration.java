package im.xingzhe.util.ui;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import im.xingzhe.util.DensityUtil2;

/**
 * Spaces the cards of the recommended club list: an 8 dp gap below each item when recommended.
 */
public class RecommendItemDecoration extends RecyclerView.ItemDecoration {

    private final boolean recommended;

    public RecommendItemDecoration(boolean recommended) {
        this.recommended = recommended;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (recommended) {
            outRect.bottom = DensityUtil2.dpToPx(8);
        }
    }
}
