/*
 * Lists places in a RecyclerView with two row kinds: checked places get a rich row with image,
 * badge, service tags and discounts, and the rest get a plain title and distance row.
 * getItemViewType picks the kind from isChecked, onCreateViewHolder inflates the matching layout
 * and onBindViewHolder fills it. Binding near the end of the list asks the Refreshable listener
 * for another page. After each load the caller must call resetLoadingState, and setHasMore says
 * whether more pages exist.
 */
package im.xingzhe.activity.bike.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.Place;
import im.xingzhe.activity.bike.bean.PlaceDiscount;
import im.xingzhe.activity.bike.bean.PlaceService;
import im.xingzhe.adapter.Refreshable;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.view.BikePlaceListTagView;

import java.util.List;

public class NewBikePlaceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Codes that getItemViewType returns and onCreateViewHolder switches on; 1 selects the
     * checked-place layout.
     */
    private static final int VIEW_TYPE_NOT_AUTHEN = 0;
    private static final int VIEW_TYPE_AUTHEN = 1;

    /**
     * When false, plain rows never show the divider that would otherwise follow a checked place.
     */
    private boolean showDivider = true;
    private Context context;
    private List<Place> places;

    protected Refreshable loadMoreListener;

    /**
     * Set when a page is requested and cleared only by resetLoadingState, so no second request
     * starts until the caller reports that the load finished.
     */
    protected boolean loadingMore = false;
    /**
     * Stays false until setHasMore(true), so by default no further pages are requested.
     */
    protected boolean hasMore = false;

    public NewBikePlaceListAdapter(Context context, List<Place> places, boolean showDivider){
        this.places = places;
        this.context = context;
        this.showDivider = showDivider;
    }

    public void setLoadMoreListener(Refreshable loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    /**
     * Call this once a page load ends, whether or not it succeeded; otherwise loadingMore stays
     * true and no later page is requested.
     */
    public void resetLoadingState(){
        this.loadingMore = false;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * A null list is ignored and the current list kept; any other list replaces it and every row
     * is redrawn.
     */
    public void setPlaces(List<Place> places) {
        if (places == null || places.size() < 0) {
            return;
        }
        this.places = places;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Optional; while it is null, row clicks do nothing.
     */
    OnItemClickListener itemClickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (places.size() <= 0){
            return null;
        }
        RecyclerView.ViewHolder holder = null;
        View view;
        switch (viewType){
            case VIEW_TYPE_NOT_AUTHEN:
                view = LayoutInflater.from(context).inflate(R.layout.bike_place_not_authen_adapter, parent, false);
                holder = new NotAuthenBikePlaceHolder(view);
                break;
            case VIEW_TYPE_AUTHEN:
                view = LayoutInflater.from(context).inflate(R.layout.bike_place_authen_adapter, parent, false);
                holder = new AuthenBikePlaceHolder(view);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // With 20 places, binding position 18 or 19 requests more data (18 >= 20 - 2), but only
        // when hasMore is set, no load is pending and a listener exists. The flag is set before
        // refresh, so a refresh that calls resetLoadingState synchronously is not overwritten.
        if(hasMore && !loadingMore){
            if (position >= places.size() - 2){
                if (loadMoreListener != null){
                    loadingMore = true;
                    loadMoreListener.refresh();
                }
            }
        }
        final Place place = places.get(position);

        // The listener is attached again on every bind and reports the position this bind
        // received.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(itemClickListener != null) itemClickListener.onItemClick(holder.itemView, position);
            }
        });

        if (holder instanceof AuthenBikePlaceHolder){

            // Distance passes through String.valueOf into the bike_distance string, and the
            // checked badge shows only for checked places.
            ImageLoader3.getInstance().load(place.getImageUrl(), ((AuthenBikePlaceHolder) holder).carIcon, ImageLoader3.DEFAULT_PLACE_IMAGE, 10);
            ((AuthenBikePlaceHolder) holder).carTitle.setText(place.getTitle());
            ((AuthenBikePlaceHolder) holder).carDistance.setText(context.getString(R.string.bike_distance, String.valueOf(place.getDistance())));

            ((AuthenBikePlaceHolder) holder).carAuthentication.setVisibility(place.isChecked() ? View.VISIBLE : View.GONE);

            // Tags appear only for a checked place with at least one service, and
            // getAvailableServices must return a list here. Old tags are removed first because the
            // holder may have been showing another place.
            List<PlaceService> serviceList = place.getAvailableServices();
            if (place.isChecked() && serviceList.size() > 0){
                ((AuthenBikePlaceHolder) holder).tagView.setVisibility(View.VISIBLE);
                ((AuthenBikePlaceHolder) holder).tagView.removeAllViews();
                ((AuthenBikePlaceHolder) holder).tagView.addServiceTags(serviceList);
            } else {
                ((AuthenBikePlaceHolder) holder).tagView.setVisibility(View.GONE);
            }

            // Discount entries are rebuilt on every bind. A null or empty coupon list clears the
            // container and hides the divider line, so a recycled row keeps no stale entries.
            if (place.getCoupons() != null) {
                List<PlaceDiscount> discountList = place.getCoupons();
                if (discountList.size() > 0) {
                    ((AuthenBikePlaceHolder) holder).carDivideLine.setVisibility(View.VISIBLE);
                    ((AuthenBikePlaceHolder) holder).discountLayout.removeAllViews();
                    for (int i=0; i< discountList.size(); i++){
                        // Each coupon inflates its own item view without a parent and is then
                        // appended to discountLayout.
                        View view = LayoutInflater.from(context).inflate(R.layout.bike_place_discount_item, null);
                        TextView discountDesc = (TextView) view.findViewById(R.id.discountDesc);
                        TextView discountIcon = (TextView) view.findViewById(R.id.discountIcon);
                        discountDesc.setText(discountList.get(i).getTitle());
                        // Tags 1 and 2 get the free and discount labels on the red background, and
                        // 3 gets the lessen label on blue. Any other tag leaves the icon as the
                        // item layout defines it.
                        switch (discountList.get(i).getTag()){
                            case 1:
                                discountIcon.setText(context.getString(R.string.bike_place_coupons_free));
                                discountIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bike_coupon_red));
                                break;
                            case 2:
                                discountIcon.setText(context.getString(R.string.bike_place_coupons_discount));
                                discountIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bike_coupon_red));
                                break;
                            case 3:
                                discountIcon.setText(context.getString(R.string.bike_place_coupons_lessen));
                                discountIcon.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bike_coupon_blue));
                                break;
                        }
                        ((AuthenBikePlaceHolder) holder).discountLayout.addView(view);
                    }

                } else {
                    ((AuthenBikePlaceHolder) holder).discountLayout.removeAllViews();
                    ((AuthenBikePlaceHolder) holder).carDivideLine.setVisibility(View.GONE);
                }
            } else {
                ((AuthenBikePlaceHolder) holder).discountLayout.removeAllViews();
                ((AuthenBikePlaceHolder) holder).carDivideLine.setVisibility(View.GONE);
            }

        } else if (holder instanceof NotAuthenBikePlaceHolder){

            // The first row hides its divider. Later plain rows show one only right after a
            // checked place, and only when dividers are enabled.
            if (position > 0){
                // For example, at position 3 the divider shows only when the place at position 2
                // is checked and showDivider is true.
                if (places.get(position-1).isChecked() && showDivider) {
                    ((NotAuthenBikePlaceHolder) holder).itemDivide.setVisibility(View.VISIBLE);
                } else {
                    ((NotAuthenBikePlaceHolder) holder).itemDivide.setVisibility(View.GONE);
                }
            } else {
                ((NotAuthenBikePlaceHolder) holder).itemDivide.setVisibility(View.GONE);
            }
            ((NotAuthenBikePlaceHolder) holder).carTitle.setText(place.getTitle());
            ((NotAuthenBikePlaceHolder) holder).carDistance.setText(context.getString(R.string.bike_distance, String.valueOf(place.getDistance())));
        }

    }

    @Override
    public int getItemViewType(int position) {
        // The row kind follows isChecked, so changing a place's checked state changes its holder
        // type after the next notify.
        if (places == null){
            return -1;
        } else if (places.get(position).isChecked()) {
            return VIEW_TYPE_AUTHEN;
        } else {
            return VIEW_TYPE_NOT_AUTHEN;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so nothing is bound.
        return places == null ? 0 : places.size();
    }

    /**
     * Receives the clicked row's view and the position captured when that row was bound.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int position);
    }

    class NotAuthenBikePlaceHolder extends RecyclerView.ViewHolder{

        @InjectView(R.id.carTitle)
        TextView carTitle;
        @InjectView(R.id.carDistance)
        TextView carDistance;
        @InjectView(R.id.itemDivide)
        TextView itemDivide;

        public NotAuthenBikePlaceHolder(View view){
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Holder for checked-place rows; tagView and discountLayout are cleared and refilled on each
     * bind.
     */
    class AuthenBikePlaceHolder extends RecyclerView.ViewHolder{
        @InjectView(R.id.carIcon)
        ImageView carIcon;
        @InjectView(R.id.carTitle)
        TextView carTitle;
        @InjectView(R.id.carAuthentication)
        TextView carAuthentication;
        @InjectView(R.id.carDistance)
        TextView carDistance;
        @InjectView(R.id.carDivideLine)
        TextView carDivideLine;
        @InjectView(R.id.tagView)
        BikePlaceListTagView tagView;
        @InjectView(R.id.discountLayout)
        LinearLayout discountLayout;

        public AuthenBikePlaceHolder(View view){
            super(view);
            ButterKnife.inject(this, view);
        }
    }
}
