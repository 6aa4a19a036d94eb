/*
 * Shows route books as checkable rows and caps how many can be checked. Each row casts its
 * SprintNav to Lushu and keys selection by server id in selectedMap. Checkbox changes go through
 * onItemChecked, which rejects a check beyond maxSelected, while setChecked and setMaxSelected
 * write the map directly. Each written change is reported to a SelectionListener held weakly, so
 * the adapter does not keep it alive. Selected counts are computed from the current route list, so
 * map entries for ids not in the list are not counted.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.ImageLoader2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SelectRouteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<SprintNav> routes;
    /**
     * Read on each change; the call is skipped once the listener has been collected.
     */
    private WeakReference<SelectionListener> listenerRef;
    private final LongSparseArray<Boolean> selectedMap = new LongSparseArray<>();
    private int maxSelected;

    public SelectRouteAdapter(SelectionListener listener, int maxSelected) {
        listenerRef = new WeakReference<>(listener);
        // The map is still empty here, so this only stores the cap and notifies.
        setMaxSelected(maxSelected);
    }

    /**
     * The list is held as given, not copied, and removeRoute deletes from it in place; nothing is
     * notified here.
     */
    public void setRoutes(List<SprintNav> routes) {
        this.routes = routes;
    }

    @Override
    public int getItemCount() {
        return routes != null ? routes.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_sprint_select_route_book, parent, false);

        return new RouteBookHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final RouteBookHolder routeHolder = (RouteBookHolder) holder;
        Context context = holder.itemView.getContext();

        // Every route in the list must be a Lushu, or this cast throws ClassCastException.
        final Lushu lushu = (Lushu) routes.get(position);
        final long serverId = lushu.getServerId();

        Boolean selected = selectedMap.get(serverId);
        // 标题
        routeHolder.title.setText(lushu.getTitle());
        routeHolder.idView.setText(String.valueOf("#" + lushu.getServerId()));
        // 公里
        String km = context.getString(R.string.unit_km);
        routeHolder.distanceView.setText(String.valueOf(AppUtils
                .formatDistance(lushu.getDistance()) + km));
        // 按钮
        routeHolder.selector.setOnCheckedChangeListener(null);
        routeHolder.selector.setChecked(selected != null && selected);
        // A container tap toggles the box, which then runs through the change listener exactly
        // like a direct tap.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                routeHolder.selector.toggle();
            }
        };
        routeHolder.selector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onItemChecked(buttonView, serverId, isChecked);
            }
        });
        routeHolder.container.setOnClickListener(clickListener);
        // 封面
        ImageLoader2.getInstance().displayWithPlaceholder(lushu.getImageUrl(), routeHolder.image, R.drawable.summary_default_map);
    }

    /**
     * A check made while the count is already at the cap is undone by setChecked(false). That
     * fires this method again with false, so the id is stored as false and the listener is told
     * false; e.g. with max 3 and 3 selected, a fourth tap leaves the row unchecked.
     */
    private void onItemChecked(CompoundButton buttonView, long serverId, boolean isChecked) {
        if (isChecked && getSelectedCount() >= maxSelected) {
            buttonView.setChecked(false);
            return;
        }
        selectedMap.put(serverId, isChecked);
        SelectionListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onSelectionChanged(serverId, isChecked);
        }
    }

    public SprintNav getRoute(int position) {
        if (routes == null || position < 0 || position >= routes.size()) {
            return null;
        }
        return routes.get(position);
    }

    /**
     * Rebuilds the selected list on each call, so the cost grows with the route count; returns 0
     * when there are no routes.
     */
    public int getSelectedCount() {
        List<SprintNav> list = getSelectedRoutes();
        return list != null ? list.size() : 0;
    }

    /**
     * Skips the cap check, notifies the listener and rebinds all rows.
     */
    public void setChecked(long serverId, boolean selected) {
        setCheckedNotify(serverId, selected, true);
    }

    private void setCheckedNotify(long serverId, boolean selected, boolean notify) {
        selectedMap.put(serverId, selected);
        SelectionListener listener = listenerRef != null ? listenerRef.get() : null;
        if (listener != null) {
            listener.onSelectionChanged(serverId, selected);
        }
        if (notify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Unchecks the id first, which also notifies the listener, even when no route matches. Every
     * route with that id is removed, and the iterator removal avoids
     * ConcurrentModificationException.
     */
    public void removeRoute(long serverId) {
        setChecked(serverId, false);
        if (routes == null || routes.isEmpty()) {
            return;
        }
        for (Iterator<SprintNav> iterator = routes.iterator(); iterator.hasNext();) {
            if (iterator.next().getNavServerId() == serverId) {
                iterator.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Walks checked entries in ascending id order, since LongSparseArray keeps keys sorted, and
     * keeps only the first maxSelected; e.g. checked ids 10, 20, 30 with max 2 leave 30 unchecked.
     * The listener hears about every checked entry, including kept ones. Writing existing keys
     * does not change the map size, so the loop index stays valid.
     */
    public void setMaxSelected(int maxSelected) {
        this.maxSelected = maxSelected;
        int index = 0;
        for (int i = 0; i < selectedMap.size(); i++) {
            long serverId = selectedMap.keyAt(i);
            Boolean checked = selectedMap.get(serverId);
            if (checked != null && checked) {
                setCheckedNotify(serverId, index < maxSelected, false);
                index++;
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null when there are no routes, otherwise a possibly empty list in route order.
     */
    public List<SprintNav> getSelectedRoutes() {

        if (routes == null || routes.isEmpty()) {
            return null;
        }
        List<SprintNav> list = new ArrayList<>();
        for (SprintNav nav : routes) {
            Boolean selected = selectedMap.get(nav.getNavServerId());
            if (selected != null && selected) {
                list.add(nav);
            }
        }
        return list;
    }

    class RouteBookHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView idView;
        TextView distanceView;
        CheckBox selector;
        ImageView image;
        ViewGroup container;

        public RouteBookHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            idView = (TextView) itemView.findViewById(R.id.tv_id);
            distanceView = (TextView) itemView.findViewById(R.id.tv_distance);
            selector = (CheckBox) itemView.findViewById(R.id.cb_selector);
            image = (ImageView) itemView.findViewById(R.id.iv_image);
            container = (ViewGroup) itemView.findViewById(R.id.rl_top_container);
        }
    }

    /**
     * Receives the server id and its new state after each write to the selection map.
     */
    public interface SelectionListener {
        void onSelectionChanged(long serverId, boolean selected);
    }
}
