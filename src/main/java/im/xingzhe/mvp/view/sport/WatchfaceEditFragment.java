/*
 * Lets the user edit a sport data page through two controls: a horizontal strip of watch-face
 * thumbnails, and a picker that changes which data item fills a tapped slot. A SportListPresenter,
 * handed in through showInfo before the view is created, supplies faces, goods and the sport
 * context. The same presenter receives the insertItem and updateRange edits, and it calls back
 * through the SportPageView methods such as showFaces, updateFace and showPoint. Tapping a slot
 * records its position and slot, builds a large digital preview and animates it out from the
 * slot's on-screen rect together with the picker. Choosing an item or tapping outside runs the
 * reverse animation and commits the choice when that animation ends.
 */
package im.xingzhe.mvp.view.sport;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.R;
import im.xingzhe.activity.payment.GoodsPaymentActivity;
import im.xingzhe.adapter.WatchfaceThumbAdapter;
import im.xingzhe.calc.data.DisplayPoint;
import im.xingzhe.fragment.BaseFragment;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.model.payment.Goods;
import im.xingzhe.model.sport.ISportItem;
import im.xingzhe.model.sport.SportDigitalItem;
import im.xingzhe.mvp.presetner.compare.SportListPresenter;
import im.xingzhe.mvp.view.sportdata.SportDisplay;
import im.xingzhe.util.RecyclerViewHelper;
import im.xingzhe.view.GoProDialog;
import im.xingzhe.view.SportItemPicker;
import im.xingzhe.view.sport.AbsSportItemView;
import im.xingzhe.view.sport.DigitalSportItemView;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Both the page view callbacks and the thumbnail strip's drag-helper callbacks arrive here, and
 * they share the selection fields and the single animator, which acts as a busy flag.
 */
public class WatchfaceEditFragment extends BaseFragment implements SportPageView, RecyclerViewHelper.DragListener {

    /**
     * Marks "no position" for selectedPosition and "no chosen item" for dismissPicker, which skips
     * the preview swap and the presenter update when it receives this value.
     */
    private final int noSelection = -1;
    /**
     * Duration in milliseconds shared by the picker animation and the preview animation;
     * AnimatorSet.setDuration applies it to every child.
     */
    private final int animDuration = 300;
    /**
     * previewRect is the preview container's full-size global rect, captured once after layout;
     * itemRect is the tapped slot's global rect, refreshed on each tap; the preview grows from one
     * to the other.
     */
    private final Rect previewRect = new Rect();
    private final Rect itemRect = new Rect();

    /**
     * The tapped slot's position and slot index, which updateRange and insertItem use as their
     * target, plus the face type last reported by updateFace; -1 means none.
     */
    private int selectedPosition = -1;
    private int selectedId = -1;
    private int selectedSlot = -1;
    private ISportItem selectedItem = null;

    private SportListPresenter presenter;

    private ViewGroup previewContainer;
    private View backgroundView;
    private SportItemPicker sportItemPicker;
    private RecyclerView recyclerView;
    private View pickerRoot;
    private View disableCover;
    private View titleView;
    private RecyclerViewHelper dragHelper;
    /**
     * Remembers the cover state across view recreation so onViewCreated can reapply it to the new
     * cover view.
     */
    private boolean coverShown;

    /**
     * The item bound into the preview and the view showing it; showPoint feeds live points to the
     * item, and showPreview reuses the view when it can.
     */
    private ISportItem currentSportItem;
    private View currentItemView;
    /**
     * Non-null only while a picker animation runs; it is cleared on end or cancel.
     */
    private Animator animator;
    private WatchfaceThumbAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_watchface_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // The presenter must already be set through showInfo, because the adapter is built with it
        // and refreshList is called below.
        super.onViewCreated(view, savedInstanceState);

        pickerRoot = view.findViewById(R.id.sport_item_picker_root);
        disableCover = view.findViewById(R.id.disable_cover);
        disableCover.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // consume clicks while the cover is shown
            }
        });
        previewContainer = view.findViewById(R.id.fl_sport_item_preview_container);
        backgroundView = view.findViewById(R.id.bg_sport_watchface_edit);
        sportItemPicker = view.findViewById(R.id.sport_item_picker);
        titleView = view.findViewById(R.id.tv_sport_watchface_edit_title);

        // The editing layer starts invisible with zero alpha; the show animation makes it visible
        // again on start.
        setContentVisible(false);
        pickerRoot.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                hideItemPicker();
            }
        });

        recyclerView = view.findViewById(R.id.rv_list);
        // setItemAnimator(null) lets the repeated notifyDataSetChanged calls move the highlight
        // without change animations.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(null);

        adapter = new WatchfaceThumbAdapter(presenter);
        adapter.setSelectedType(selectedId);
        recyclerView.setAdapter(adapter);

        // The fragment is passed as the helper's listener, so taps on thumbnails reach onItemClick
        // below.
        dragHelper = new RecyclerViewHelper(this, null);
        dragHelper.attachTo(recyclerView);

        presenter.refreshList();
        // The global rect is empty until layout has run, so it is read in a posted runnable once
        // the container has been measured and placed.
        previewContainer.post(new Runnable() {
            @Override
            public void run() {
                previewContainer.getGlobalVisibleRect(previewRect);
            }
        });

        // Each SportItem id from the categories table is passed as a sport id to dismissPicker.
        sportItemPicker.setData(Arrays.asList(categories), new SportItemPicker.OnSportItemListener() {
            @Override
            public void onItemClick(SportItem item) {
                dismissPicker(item.getId());
            }
        });

        // Reapplies the cover state kept from before the view was recreated.
        setCoverVisible(coverShown);
    }

    private boolean isAnimating() {
        return animator != null;
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder viewHolder) {
        // Taps are ignored until a slot has been chosen through onItemClicked, because
        // applyWatchfaceItem needs selectedPosition.
        SportDisplay display = adapter.getItem(viewHolder.getAdapterPosition());
        if (display == null || selectedPosition == noSelection) {
            return;
        }

        // The old highlight is read before it is changed, so a second tap on the same ready face
        // can be told apart from a first tap.
        int preSelected = adapter.getSelectedType();
        if (adapter != null) {
            adapter.setSelectedType(display.getType());
            adapter.notifyDataSetChanged();
        }

        if (preSelected == display.getType() && display.isReady()) {
            // second click on the selected face opens the purchase flow
            openPurchase(Collections.singletonList(display));
        } else {
            applyWatchfaceItem(display);
        }
    }

    /**
     * Asks the presenter for the face that follows the tapped one. If there is none, it uses the
     * tapped face itself, then inserts the result at the selected position.
     */
    private void applyWatchfaceItem(SportDisplay item) {
        SportDisplay displayToReplace = presenter.getNextItem(item);
        if (displayToReplace == null) {
            displayToReplace = item;
        }
        presenter.insertItem(selectedPosition, displayToReplace);
    }

    /**
     * Counts the distinct face types in items that the presenter already holds, uses that count in
     * the unlock message, and offers to buy. An empty or null list shows nothing.
     */
    @Override
    public void showFacesWithFlag(List<SportDisplay> items, boolean purchased) {
        if (items == null || items.isEmpty()) {
            return;
        }

        presenter.getItemCount();
        LongSparseArray<Boolean> typeCount = new LongSparseArray<>();
        int credit = 0;
        int count = 0;
        for (SportDisplay item : items) {
            // The LongSparseArray is used as a set of seen types, so duplicates of one type count
            // once. For example, types 5, 5 and 7 that are all present give count 2.
            if (presenter.containsItem(item) && typeCount.get(item.getType()) == null) {
                typeCount.put(item.getType(), true);
                int index = presenter.indexOfItem(item);
                credit += index;
                count++;
            }
        }

        final Dialog dialog = new Dialog(getContext());
        dialog.setContentView(R.layout.dialog_watchface_unlock);
        // A transparent window background leaves only the dialog layout's own drawing visible.
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        TextView creditDesc = (TextView) dialog.findViewById(R.id.tv_credit_desc);
        TextView exchangeBtn = (TextView) dialog.findViewById(R.id.btn_exchange);
        TextView cancelBtn = (TextView) dialog.findViewById(R.id.btn_cancel);

        String desc = getString(R.string.sport_watchface_unlock_credit_message, count);
        creditDesc.setText(desc);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        exchangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole list, but openPurchase looks only at the first entry's goods.
                openPurchase(items);
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Looks up the goods for the first display and branches on the first SKU's payment value. A
     * value above zero logs an analytics event and shows GoProDialog; zero or less opens
     * GoodsPaymentActivity with the goods. An empty list or missing goods does nothing.
     */
    private void openPurchase(List<SportDisplay> displays) {
        if (displays == null || displays.isEmpty()) {
            return;
        }
        Goods goods = presenter.getGoods(displays.get(0));
        if (goods == null) {
            return;
        }
        System.out.println("======="+goods.getSku().get(0).getPayment());
        if (goods.getSku().get(0).getPayment() > 0) {
            MobclickAgent.onEventValue(getActivity(), "v30_sports_prodial", null, 1);//数据埋点
            new GoProDialog(getContext(), "http://www.vendor.example/pro/#/?source=prodialgopro",
                    "prodial_gopro")
                    .withIcon(R.drawable.ic_pro_dial)
                    .show();
        } else {
            //send to purchase activity
            GoodsPaymentActivity.start(getActivity(), goods);
        }
    }

    @Override
    public void resetItems() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Opens the picker for a tapped slot. Taps during an animation are dropped so the recorded
     * slot and the on-screen rect cannot change mid-flight.
     */
    @Override
    public void onItemClicked(int position, int slot, ISportItem item, @NonNull View view) {
        if (isAnimating()) {
            return;
        }

        // The picker is preset to the slot's current type, and the position, item and slot are
        // stored for the later updateRange call.
        sportItemPicker.setCurrentItem(item.getType());
        selectedPosition = position;
        selectedItem = item;
        selectedSlot = slot;

        // The slot's global rect is the start point of the preview's grow animation built in
        // createPreviewAnimator.
        view.getGlobalVisibleRect(itemRect);
        showDigitalPreview(item.getType());
        // createPickerAnimator already stores the set in the animator field; the local variable
        // here only starts it.
        Animator animator = createPickerAnimator(true);
        animator.setDuration(animDuration);
        animator.start();
    }

    /**
     * Only a face whose index is 0 turns on the selected-face state; a null face or any other
     * index calls setCoverVisible(false), which also clears the thumbnail highlight.
     */
    @Override
    public void updateFace(int position, SportDisplay item) {
        if (item == null || item.getIndex() != 0) {
            setCoverVisible(false);
            return;
        }

        setCoverVisible(true);
        int itemType = item.getType();
        selectedPosition = position;
        selectedId = itemType;
        if (adapter != null) {
            adapter.setSelectedType(itemType);
            adapter.notifyDataSetChanged();

            // Scrolls the strip to the highlighted face when the adapter can find its type.
            int scrollPos = adapter.indexOfId(itemType);
            if (scrollPos != -1) {
                recyclerView.smoothScrollToPosition(scrollPos);
            }
        }
    }

    @Override
    public void showFaces(List<SportDisplay> displays) {
        adapter.setItems(displays);
        adapter.notifyDataSetChanged();;
    }

    /**
     * Live data reaches only the item in the preview; with no preview open the point is dropped.
     */
    @Override
    public void showPoint(DisplayPoint point) {
        if (currentSportItem != null) {
            currentSportItem.update(point, true);
        }
    }

    /**
     * Called by the presenter to attach itself; it has to happen before onViewCreated uses the
     * presenter.
     */
    @Override
    public void showInfo(SportListPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Passing true hides the cover view (GONE); passing false shows it and also clears the
     * adapter's highlight. The value is stored so it survives view recreation.
     */
    private void setCoverVisible(boolean visible) {
        if (disableCover != null) {
            disableCover.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
        if (!visible && adapter != null) {
            adapter.setSelectedType(-1);
            adapter.notifyDataSetChanged();
        }
        coverShown = visible;
    }

    /**
     * Returns true when it has handled the call: while an animation runs, or when the picker is
     * open, in which case it starts dismissing without committing a choice. It returns false
     * otherwise.
     */
    @Override
    public boolean isEditMode() {
        if (isAnimating()) {
            return true;
        }
        if (sportItemPicker.getVisibility() == View.VISIBLE) {
            dismissPicker(noSelection);
            return true;
        }
        return false;
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    /**
     * dragHelper is set to null here, so this must follow an onViewCreated that created it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (currentSportItem != null) {
            currentSportItem.detach();
        }
        currentItemView = null;

        dragHelper.detach();
        dragHelper = null;
    }

    /**
     * INVISIBLE keeps the views laid out, so their rects stay valid. Alpha is reset to 0 so each
     * fade in createPickerAnimator starts from transparent.
     */
    private void setContentVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.INVISIBLE;
        pickerRoot.setVisibility(visibility);
        previewContainer.setVisibility(visibility);
        backgroundView.setVisibility(visibility);
        sportItemPicker.setVisibility(visibility);
        titleView.setVisibility(visibility);

        // reset alpha
        previewContainer.setAlpha(0.f);
        backgroundView.setAlpha(0.f);
        sportItemPicker.setAlpha(0.f);
        titleView.setAlpha(0.f);
    }

    /**
     * Returns the index of the category that holds the id, or -1. For example, id 3 is in the
     * second category, so the result is 1.
     */
    private int findCategoryIndex(int id) {
        int index = 0;
        for (SportCategory c : categories) {
            SportItem[] items = c.items;
            for (SportItem item : items) {
                if (id == item.id) {
                    return index;
                }
            }
            index++;
        }
        return -1;
    }

    private void hideItemPicker() {
        dismissPicker(noSelection);
    }

    /**
     * Hides the picker. A chosen id is first bound into the preview so the shrinking view already
     * shows it, and the presenter is told only after the animation ends. A call during an
     * animation is ignored.
     */
    private void dismissPicker(final int sportId) {
        if (isAnimating()) {
            return;
        }

        if (sportId != noSelection) {
            showDigitalPreview(sportId);
        }
        Animator animator = createPickerAnimator(false);
        // This listener is added after the one in createPickerAnimator, so the animator field is
        // already cleared when updateRange runs.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (sportId != noSelection) {
                    presenter.updateRange(selectedPosition, selectedSlot, sportId);
                }
            }
        });
        animator.start();
    }

    /**
     * Builds the show or hide set and stores it in the animator field. On show, the preview grow
     * and the background and title fades run together, then the picker slides up 100 px and fades
     * in. On hide, the picker slides down and fades out first, then the rest shrinks and fades.
     */
    private Animator createPickerAnimator(final boolean show) {
        AnimatorSet animatorSet;
        if (show) {
            animatorSet = new AnimatorSet();
            animatorSet.play(createPreviewAnimator(true))
                    .with(ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 1.f))
                    .with(ObjectAnimator.ofFloat(titleView, View.ALPHA, 1.f))
                    .before(ObjectAnimator.ofFloat(sportItemPicker, View.TRANSLATION_Y, 100.f, 0.f))
                    .before(ObjectAnimator.ofFloat(sportItemPicker, View.ALPHA, 1.f));
        } else {
            animatorSet = new AnimatorSet();
            animatorSet.play(createPreviewAnimator(false))
                    .with(ObjectAnimator.ofFloat(backgroundView, View.ALPHA, 0.f))
                    .with(ObjectAnimator.ofFloat(titleView, View.ALPHA, 0.f))
                    .after(ObjectAnimator.ofFloat(sportItemPicker, View.TRANSLATION_Y, 0.f, 100.f))
                    .after(ObjectAnimator.ofFloat(sportItemPicker, View.ALPHA, 0.f));
        }
        animator = animatorSet;
        animator.setDuration(animDuration);
        // On show, the content is made visible at start; on hide, it is made invisible only after
        // the end, so the fade-out stays on screen. Cancel clears the busy flag without hiding the
        // content.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (show) {
                    setContentVisible(true);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                WatchfaceEditFragment.this.animator = null;
                if (!show) {
                    setContentVisible(false);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                WatchfaceEditFragment.this.animator = null;
            }
        });

        return animatorSet;
    }

    /**
     * Animates the preview container between the full preview rect and the tapped slot's rect,
     * using the top-left pivot together with X, Y and scale.
     */
    private Animator createPreviewAnimator(final boolean show) {

        // Copies are taken so the offset and padding below do not change the fields.
        Rect itemRect = new Rect(WatchfaceEditFragment.this.itemRect);
        Rect pRect = new Rect(previewRect);

        // make both rects relative to the content view
        Point offset = new Point();
        Rect pRoot = new Rect();
        View root = this.previewContainer;
        // Both rects are global, but View.X and View.Y are relative to the parent, so both are
        // shifted by the content view's offset.
        View contentView = getActivity().findViewById(android.R.id.content);
        contentView.getGlobalVisibleRect(pRoot, offset);

        itemRect.offset(-offset.x, -offset.y);
        pRect.offset(-offset.x, -offset.y);

        float scale;
        float wRegion = (float)pRect.width() / (float)pRect.height();
        float wItem = (float)itemRect.width() / (float)itemRect.height();
        // Scales by the dimension that fits and pads the other one so the slot rect takes the
        // preview's aspect ratio, centred. For example, with a 1000x500 preview and a 200x200
        // slot, scale is 200/500 = 0.4 and dx = (400-200)/2 = 100, so the slot becomes 400 wide.
        if (wRegion > wItem) {
            scale = (float)itemRect.height() / (float)pRect.height();
            float dx = ((float)pRect.width() * scale - (float)itemRect.width()) / 2.f;
            itemRect.left -= dx;
            itemRect.right += dx;
        } else {
            scale = (float)itemRect.width() / (float)pRect.width();
            float dy = ((float)pRect.height() * scale - (float)itemRect.height()) / 2;
            itemRect.top -= dy;
            itemRect.bottom += dy;
        }

        // With a top-left pivot, scaling keeps the top-left corner fixed, so animating X and Y to
        // the slot rect's corner lines the scaled view up with the slot.
        root.setPivotX(0);
        root.setPivotY(0);

        AnimatorSet animatorSet;
        if (show) {
            animatorSet = new AnimatorSet();
            animatorSet.play(ObjectAnimator.ofFloat(root, View.X, itemRect.left, pRect.left))
                        .with(ObjectAnimator.ofFloat(root, View.Y, itemRect.top, pRect.top))
                        .with(ObjectAnimator.ofFloat(root, View.SCALE_X, scale, 1.f))
                        .with(ObjectAnimator.ofFloat(root, View.SCALE_Y, scale, 1.f))
                        .with(ObjectAnimator.ofFloat(root, View.ALPHA, scale, 1.f));
            animatorSet.setDuration(animDuration);
            animatorSet.setInterpolator(new DecelerateInterpolator());
        } else {
            animatorSet = new AnimatorSet();
            animatorSet.play(ObjectAnimator.ofFloat(root, View.X, itemRect.left))
                        .with(ObjectAnimator.ofFloat(root, View.Y, itemRect.top))
                        .with(ObjectAnimator.ofFloat(root, View.SCALE_X, scale))
                        .with(ObjectAnimator.ofFloat(root, View.SCALE_Y, scale))
                        .with(ObjectAnimator.ofFloat(root, View.ALPHA, 0.f));
            animatorSet.setDuration(animDuration);
            animatorSet.setInterpolator(new DecelerateInterpolator());
        }
        return animatorSet;
    }

    /**
     * Binds a new item into the preview, detaching the old item first so it stops taking updates.
     * An existing AbsSportItemView is reused; otherwise a digital item view is inflated.
     */
    private void showPreview(ISportItem sportItem) {
        if (currentSportItem != null) {
            currentSportItem.detach();
        }

        if (currentItemView != null && currentItemView instanceof AbsSportItemView) {
            ((AbsSportItemView) currentItemView).bindItem(sportItem);
        } else {
            previewContainer.removeAllViews();
            DigitalSportItemView digitalItemView = (DigitalSportItemView)LayoutInflater.from(getContext())
                    .inflate(R.layout.item_sport_data_digital, previewContainer, false);
            digitalItemView.bindViews();
            // The large 90 dp text suits the enlarged preview rather than the normal slot size.
            digitalItemView.setTextSize(DensityUtil2.dipToPx(getContext(), 90));
            digitalItemView.bindItem(sportItem);
            previewContainer.addView(digitalItemView);
            currentItemView = digitalItemView;
        }

        currentSportItem = sportItem;
    }

    /**
     * Builds a digital item for the id against the presenter's sport context and shows it in the
     * preview.
     */
    private void showDigitalPreview(int sportId) {
        ISportItem item = new SportDigitalItem(presenter.getSportContext(), sportId);
        showPreview(item);
    }

    /**
     * The picker's groups in display order. Each SportItem pairs a sport id with a label and an
     * icon; ids inside a group are listed in display order, not numeric order.
     */
    final SportCategory[] categories = new SportCategory[] {
            new SportCategory(R.string.sport_item_category_distance,
                    new SportItem(0, R.string.sport_tag_distance, R.drawable.v3_dial_data_icon_distance)),
            new SportCategory(R.string.sport_item_category_speed,
                    new SportItem(1, R.string.sport_tag_speed, R.drawable.v3_dial_data_icon_speed),
                    new SportItem(3, R.string.sport_tag_max_speed, R.drawable.v3_dial_data_icon_max_speed),
                    new SportItem(2, R.string.sport_tag_avg_speed, R.drawable.v3_dial_data_icon_run_avg),
                    new SportItem(4, R.string.sport_tag_avg_speed_total_time, R.drawable.v3_dial_data_icon_total_avg),
                    new SportItem(8, R.string.sport_tag_pace, R.drawable.v3_dial_data_icon_pace),
                    new SportItem(9, R.string.sport_tag_avg_pace, R.drawable.v3_dial_data_icon_avg_pace),
                    new SportItem(10, R.string.sport_tag_max_pace, R.drawable.v3_dial_data_icon_max_pace)),
            new SportCategory(R.string.sport_item_category_time,
                    new SportItem(5, R.string.sport_tag_duration, R.drawable.v3_dial_data_icon_total_time),
                    new SportItem(6, R.string.sport_tag_duration_total, R.drawable.v3_dial_data_icon_run_duration),
                    new SportItem(7, R.string.sport_tag_pause_time, R.drawable.v3_dial_data_icon_pause_time)),
            new SportCategory(R.string.sport_item_category_altitude,
                    new SportItem(11, R.string.sport_tag_altitude, R.drawable.v3_dial_data_icon_altitude),
                    new SportItem(42, R.string.sport_tag_max_altitude, R.drawable.v3_dial_data_icon_altitude_2),
                    new SportItem(43, R.string.sport_tag_min_altitude, R.drawable.v3_dial_data_icon_altitude_3)),
            new SportCategory(R.string.sport_item_category_gradient,
                    new SportItem(12, R.string.sport_tag_gradient, R.drawable.v3_dial_data_icon_climb),
                    new SportItem(13, R.string.sport_tag_elevation_gain, R.drawable.v3_dial_data_icon_slope),
                    new SportItem(44, R.string.sport_tag_elevation_lost, R.drawable.v3_dial_data_icon_slope_down),
                    new SportItem(14, R.string.sport_tag_avg_elevation_gain, R.drawable.v3_dial_data_icon_agv_slope_up),
                    new SportItem(16, R.string.sport_tag_max_elevation_gain, R.drawable.v3_dial_data_icon_max_slope_up),
                    new SportItem(15, R.string.sport_tag_avg_elevation_lost, R.drawable.v3_dial_data_icon_agv_slope_down),
                    new SportItem(17, R.string.sport_tag_max_elevation_lost, R.drawable.v3_dial_data_icon_max_slope_down)),
            new SportCategory(R.string.sport_item_category_generic,
                    new SportItem(38, R.string.sport_tag_calorie, R.drawable.v3_dial_data_icon_kacl),
                    new SportItem(39, R.string.sport_tag_step, R.drawable.v3_dial_data_icon_step)),
            new SportCategory(R.string.sport_item_category_heart,
                    new SportItem(21, R.string.sport_tag_heartrate, R.drawable.v3_dial_data_icon_heart),
                    new SportItem(22, R.string.sport_tag_avg_hr, R.drawable.v3_dial_data_icon_avg_heart),
                    new SportItem(23, R.string.sport_tag_max_hr, R.drawable.v3_dial_data_icon_max_heart),
                    new SportItem(24, R.string.sport_tag_max_hr_percentage, R.drawable.v3_dial_data_icon_max_heart_rate_scale),
                    new SportItem(25, R.string.sport_tag_lthr, R.drawable.v3_dial_data_icon_lt)),
            new SportCategory(R.string.sport_item_category_cadence,
                    new SportItem(18, R.string.sport_tag_cadence, R.drawable.v3_dial_data_icon_cadence),
                    new SportItem(20, R.string.sport_tag_max_cadence, R.drawable.v3_dial_data_icon_max_candence),
                    new SportItem(19, R.string.sport_tag_avg_cadence, R.drawable.v3_dial_data_icon_avg_candence)),
            new SportCategory(R.string.sport_item_category_power,
                    new SportItem(26, R.string.sport_tag_power, R.drawable.v3_dial_data_icon_power),
                    new SportItem(27, R.string.sport_tag_avg_power, R.drawable.v3_dial_data_icon_avg_power),
                    new SportItem(28, R.string.sport_tag_max_power, R.drawable.v3_dial_data_icon_max_power),
                    new SportItem(32, R.string.sport_tag_ftp_percentage, R.drawable.v3_dial_data_icon_ftp),
                    new SportItem(29, R.string.sport_tag_power_3_seconds, R.drawable.v3_dial_data_icon3_s_avg_power),
                    new SportItem(30, R.string.sport_tag_power_10_seconds, R.drawable.v3_dial_data_icon10_s_avg_power),
                    new SportItem(31, R.string.sport_tag_power_30_seconds, R.drawable.v3_dial_data_icon30_s_avg_power),
                    new SportItem(33, R.string.sport_tag_np, R.drawable.v3_dial_data_icon_np)),
            new SportCategory(R.string.sport_item_category_direction,
                    new SportItem(40, R.string.sport_tag_current_direction, R.drawable.v3_dial_data_icon_direction),
                    new SportItem(41, R.string.sport_tag_current_azimuth, R.drawable.v3_dial_data_icon_direction_angle)),
            new SportCategory(R.string.sport_item_category_temperature,
                    new SportItem(35, R.string.sport_tag_current_temperature, R.drawable.v3_dial_data_icon_temperature),
                    new SportItem(36, R.string.sport_tag_mav_temperature, R.drawable.v3_dial_data_icon_max_temperature),
                    new SportItem(37, R.string.sport_tag_min_temperature, R.drawable.v3_dial_data_icon_min_temperature)),
    };

}
