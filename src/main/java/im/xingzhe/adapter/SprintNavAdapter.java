/*
 * Lists SprintNav routes as cards and binds only items that are Lushu records. Each card shows
 * title, distance, elevation gain, average grade, altitude range, a map image sized to screen
 * width, a sport icon and the server number. Tapping a card opens RouteInfoActivity for that
 * route's server id. Item ids come from each nav's server id.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import im.xingzhe.R;
import im.xingzhe.databinding.SprintNavigationListBinding;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.mvp.view.activity.RouteInfoActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.SportTypeResources;

import java.text.MessageFormat;
import java.util.List;

public class SprintNavAdapter extends RecyclerView.Adapter<SprintNavAdapter.NavigationHolder> {

    private List<SprintNav> navs;

    public SprintNavAdapter(List<SprintNav> navs) {
        this.navs = navs;
    }

    /**
     * Replaces the list without notifying, so the caller must refresh the view.
     */
    public void setNavs(List<SprintNav> navs) {
        this.navs = navs;
    }

    @Override
    public NavigationHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_sprint_navigation_list, parent, false);
        return new NavigationHolder(itemView);
    }

    @Override
    public void onBindViewHolder(NavigationHolder holder, int position) {

        SprintNav nav = navs.get(position);
        // Non-Lushu items are not bound, so a reused holder keeps the previous row's content.
        if (nav instanceof Lushu) {
            holder.bindLushu(holder.itemView.getContext(), (Lushu) nav);
        }
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions fall back to the base id. RecyclerView uses these ids only when
        // stable ids are enabled on the adapter.
        return (position < 0 || position >= getItemCount())
                ? super.getItemId(position) : navs.get(position).getNavServerId();
    }

    @Override
    public int getItemCount() {

        return navs != null ? navs.size() : 0;
    }

    static class NavigationHolder extends RecyclerView.ViewHolder {

        SprintNavigationListBinding binding;

        public NavigationHolder(View itemView) {
            super(itemView);
            binding = (SprintNavigationListBinding) android.databinding.DataBindingUtil.bind(itemView);
        }

        void bindLushu(final Context context, final Lushu lushu) {
            binding.titleText.setText(lushu.getTitle() == null ? "" : lushu.getTitle());
            binding.distanceText.setText(AppUtils.formatDistance(lushu.getDistance()) + context.getString(R.string.unit_km));
            // Shows elevation gain as a whole, non-negative number; e.g. -123.7 becomes 123.
            binding.elevationText.setText(context.getString(R.string.str_fm_unit_m_with_space, String.valueOf(Math.abs((int) lushu.getElevationGain()))));
            // Average grade followed by a space and percent sign, e.g. 3.5 gives "3.5 %".
            binding.slopText.setText(MessageFormat.format("{0} %", lushu.getAvgGrade()));
            // The altitude range is rounded; e.g. 820.4 - 310.9 = 509.5 gives 510.
            binding.altitudeText.setText(context.getString(R.string.str_fm_unit_m_with_space, String.valueOf(Math.round(lushu.getMaxAltitude() - lushu.getMinAltitude()))));
            binding.cardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(v.getContext(), RouteInfoActivity.class);
                    // Passes the server id under the key lushu_server_id for the detail screen.
                    intent.putExtra("lushu_server_id", lushu.getServerId());
                    v.getContext().startActivity(intent);
                }
            });
            // map
            int width = AppSettings.getInstance().getDisplayWidth();
            // Same 280:640 ratio as other route cards; e.g. a 720 px width gives 315.
            int height = width * 280 / 640;
            ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            binding.mapView.setLayoutParams(layoutParams);
            String imagePath = lushu.getImageUrl();
            BikeLogger.logBike(getClass().getSimpleName() + " lushu image path = " + imagePath);
            ImageLoader3.getInstance().displayImage(imagePath, binding.mapView, ImageLoader3.DEFAULT_MAP_OPTIONS, 4);
            // icon
            int iconRes = SportTypeResources.getSportHistoryIconRes(lushu.getSport());
            binding.sportIcon.setImageResource(iconRes);
            // Routes without a positive server id show no number.
            if (lushu.getServerId() <= 0) {
                binding.numberText.setVisibility(View.GONE);
            } else {
                binding.numberText.setVisibility(View.VISIBLE);
                binding.numberText.setText("#" + lushu.getServerId());
            }
        }
    }
}
