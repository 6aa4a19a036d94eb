/*
 * Adds a checkbox to each row of the event list and records the checked state of each position in
 * a SparseBooleanArray. A box can be ticked directly or through a row click. Either way the record
 * is updated and the optional EventSelectionListener is told the position and its new state.
 */
package im.xingzhe.adapter;

import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import im.xingzhe.R;
import im.xingzhe.model.database.Event;

import java.util.List;

public class EventSelectAdapter extends EventListAdapter
        implements AdapterView.OnItemClickListener {

    public interface EventSelectionListener {

        void onEventChecked(int position, boolean checked);
    }

    private EventSelectionListener selectionListener;
    /**
     * Keyed by list position, not by event. setEvents does not clear it, so recorded picks stay
     * with their positions when the list is replaced.
     */
    private final SparseBooleanArray picks = new SparseBooleanArray();

    public EventSelectAdapter(List<Event> eventList) {
        super(eventList);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        EventListAdapter.ViewHolder holder = (ViewHolder) itemView.getTag();

        holder.eventSelector.setVisibility(View.VISIBLE);

        // The listener is replaced on each getView, so a recycled row reports its current
        // position; it is cleared while the box shows this position's pick.
        holder.eventSelector.setOnCheckedChangeListener(null);
        // Positions with no entry read as false, so rows that were never picked show unchecked.
        holder.eventSelector.setChecked(picks.get(position));
        holder.eventSelector.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // position is the final parameter of this getView call, so each new listener
                // reports the row's current position.
                picks.put(position, isChecked);
                if (null != selectionListener) {
                    selectionListener.onEventChecked(position, isChecked);
                }
            }
        });


        return itemView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggling the box fires its change listener, so a row click is recorded exactly like a
        // direct tap. This only happens when the adapter is registered as the list's item click
        // listener.
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.select_event);
        checkBox.setChecked( !checkBox.isChecked());
    }


    public void setEvents(List<Event> eventList) {
        this.events = eventList;
        notifyDataSetChanged();
    }

    public void setSelectionListener(EventSelectionListener listener) {
        this.selectionListener = listener;
    }

    @Override
    public long getItemId(int position) {
        // Item ids are positions, which matches the position-keyed picks.
        return position;
    }
}
