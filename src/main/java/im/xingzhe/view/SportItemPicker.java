/*
 * Pairs a list of sport categories with a list of their sports and keeps the two scrolled
 * together. The code treats positions in both lists as category indexes. Scrolling the sport list
 * highlights and scrolls to the category of its first visible row, and selecting a category
 * through the snap helper scrolls the sport list to that group. setData must run before any other
 * call, because the adapters used by the scroll and select paths are created there.
 */
package im.xingzhe.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import im.xingzhe.R;
import im.xingzhe.mvp.view.sport.CategoryAdapter;
import im.xingzhe.mvp.view.sport.SportCategory;
import im.xingzhe.mvp.view.sport.SportItem;
import im.xingzhe.mvp.view.sport.SportItemAdapter2;
import im.xingzhe.util.RecyclerViewHelper;

import java.util.List;

public class SportItemPicker extends FrameLayout {

    private RecyclerViewHelper snapHelper;
    private RecyclerView categoryList;
    private SportItemAdapter2 itemAdapter;
    private CategoryAdapter categoryAdapter;
    private RecyclerView itemList;
    private List<SportCategory> items;

    public SportItemPicker(@NonNull Context context) {
        this(context, null);
    }

    public SportItemPicker(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SportItemPicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SportItemPicker(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        inflate(getContext(), R.layout.layout_sport_item_picker, this);
        itemList = (RecyclerView) findViewById(R.id.item_list);
        categoryList = (RecyclerView) findViewById(R.id.category_list);

        // No item animators, so selection changes rebind without animation.
        itemList.setItemAnimator(null);
        categoryList.setItemAnimator(null);

        LinearLayoutManager itemLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        itemList.setLayoutManager(itemLayoutManager);
        itemList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs on scroll state changes only, so the category list is synced when a drag
                // starts, when a fling begins and when scrolling stops, not on every frame.
                int firstPos = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                if (firstPos != RecyclerView.NO_POSITION) {
                    scrollCategoryList(firstPos);
                }
            }
        });

        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);

        // 选中分类项时，滚动到对应的运动列表
        snapHelper = new RecyclerViewHelper(new RecyclerViewHelper.DragListener() {
            @Override
            public void onItemSelected(RecyclerView.ViewHolder holder) {
                // Highlights the chosen category and jumps the sport list to the same index.
                categoryAdapter.setSelectedPosition(holder.getAdapterPosition());
                scrollItemList(holder.getAdapterPosition());
            }
        }, null);
        snapHelper.attachToRecyclerView(categoryList);
    }

    /**
     * Returns the index of the first category containing sportId, or NO_POSITION. With category A
     * holding ids 1 and 2 and category B holding id 3, sportId 3 gives 1; a category with a null
     * items array is skipped but still counted.
     */
    public int findGroupPosition(int sportId) {
        if (items != null) {
            int groupPos = 0;
            for (SportCategory category : items) {
                SportItem[] sportItems = category.getItems();
                if (sportItems != null) {
                    for (SportItem item : sportItems) {
                        if (item.getId() == sportId) {
                            return groupPos;
                        }
                    }
                }
                groupPos++;
            }
        }
        return RecyclerView.NO_POSITION;
    }

    public void setData(List<SportCategory> items, OnSportItemListener listener) {
        this.items = items;
        // Both adapters share the one list, which is what keeps category indexes equal in the two
        // lists.
        itemAdapter = new SportItemAdapter2(items, listener);
        categoryAdapter = new CategoryAdapter(items);
        itemList.setAdapter(itemAdapter);
        categoryList.setAdapter(categoryAdapter);
    }

    public void scrollItemList(int scrollPos) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) itemList.getLayoutManager();
        if (scrollPos != RecyclerView.NO_POSITION) {
            layoutManager.scrollToPositionWithOffset(scrollPos, 0);
        }
    }

    /**
     * Marks the sport and scrolls both lists to its group; when the id is not found, NO_POSITION
     * is passed on and neither list scrolls.
     */
    public void setCurrentItem(int sportId) {
        int scrollPos = findGroupPosition(sportId);
        selectItem(sportId);
        scrollCategoryList(scrollPos);
    }

    public void selectItem(int sportId) {
        int scrollPos = findGroupPosition(sportId);
        itemAdapter.setSelection(scrollPos, sportId);
        scrollItemList(scrollPos);
    }

    public void scrollCategoryList(int scrollPos) {
        // The selection is set before the NO_POSITION check, so the adapter receives -1 when no
        // group matched.
        categoryAdapter.setSelectedPosition(scrollPos);
        LinearLayoutManager layoutManager = (LinearLayoutManager) categoryList.getLayoutManager();
        if (scrollPos != RecyclerView.NO_POSITION) {
            layoutManager.scrollToPositionWithOffset(scrollPos, 0);
        }
    }

    /**
     * Lets callers pass a listener to setData without referring to the adapter's own interface
     * type.
     */
    public interface OnSportItemListener extends SportItemAdapter2.OnItemClickListener {
    }
}
