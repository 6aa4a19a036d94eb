/*
 * Shows FIT activity files from a shared list, one row per file with a start-time name, a short
 * summary and a sync state text. The listener, held weakly, supplies sync states, item clicks, a
 * menu inflater and the retry action, and each use checks it is still alive. Long presses open a
 * context menu whose row is found through the RecyclerView remembered between attach and detach.
 * setItemStatus and findPositionById let callers push a state string straight into a visible row.
 */
package im.xingzhe.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.util.DateUtil;
import im.xingzhe.util.NumberUtil;

import java.lang.ref.WeakReference;
import java.util.List;

public class FitFileListAdapter extends RecyclerView.Adapter implements View.OnCreateContextMenuListener {

    /**
     * The caller's list itself, not a copy; changes to it reach the screen only after a notify
     * call.
     */
    List<DeviceFile> files;

    /**
     * Weak, so the adapter does not keep the listener alive; once it is gone, state text, clicks
     * and menus quietly stop.
     */
    WeakReference<FitFileActionListener> listenerRef;
    /**
     * Set only while attached; the context menu and setItemStatus use it to map between views and
     * positions.
     */
    private RecyclerView recyclerView;

    public FitFileListAdapter(List<DeviceFile> files,
                              FitFileActionListener listener) {
        this.files = files;
        this.listenerRef = new WeakReference<>(listener);
    }

    @Override
    public FitFileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bryton_log_file, parent, false);

        return new FitFileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FitFileViewHolder h = (FitFileViewHolder) holder;
        // The file is chosen by the holder's adapter position, not by the position argument.
        final int adapterPosition = h.getAdapterPosition();
        final DeviceFile syncFile = files.get(adapterPosition);
        // Only FitDeviceFile entries are shown; other file kinds return before any view is set.
        if(!(syncFile instanceof FitDeviceFile)){
            return;
        }
        FitDeviceFile fitDeviceFile = (FitDeviceFile) syncFile;

        String name = DateUtil.DATE_FORMAT.format(fitDeviceFile.getStartTime());
        String description;
        // The summary uses the first positive value of distance, size or duration. Example:
        // distance 12345 becomes 12.345 before formatting plus Km; distance 0 with size 2048 shows
        // a formatted file size; all zero sets null text.
        if(fitDeviceFile.getDistance() > 0){
            description = NumberUtil.formatDecimal(fitDeviceFile.getDistance() / 1000.0) + "Km";
        }
        else if(fitDeviceFile.getSize() > 0){
            description = Formatter.formatFileSize(h.itemView.getContext(), fitDeviceFile.getSize());
        }
        else if(fitDeviceFile.getDuration() > 0){
            description = DateUtil.TIME_FORMAT.format(fitDeviceFile.getDuration());
        }
        else{
            description = null;
        }
        h.nameView.setText(name);
        h.sizeView.setText(description);

        // Without a live listener the state text is not set at all.
        final FitFileActionListener listener = this.listenerRef.get();
        if(listener != null){
            int state = listener.getSyncState(fitDeviceFile.getId());
            // Codes 1 to 4 give the import, parse, already-exists and failed texts; any other code
            // reads as not present.
            switch (state){
                case 1:
                    h.stateView.setText(R.string.str_sync_import_data);
                    break;
                case 2:
                    h.stateView.setText(R.string.str_sync_parse_fit_file);
                    break;
                case 3:
                    h.stateView.setText(R.string.str_sync_already_exists);
                    break;
                case 4:
                    h.stateView.setText(R.string.str_sync_failed);
                    break;
                default:
                    h.stateView.setText(R.string.str_sync_not_exists);
                    break;
            }
        }

        // Both handlers are reinstalled on every bind; the click reports the file captured at this
        // bind.
        h.itemView.setOnCreateContextMenuListener(this);
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                FitFileActionListener l = listenerRef.get();
                if(l != null){
                    l.onItemClick(syncFile);
                }
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

        final FitFileActionListener listener = listenerRef.get();
        // No menu when the listener is gone or refuses it.
        if(listener == null || !listener.canShowMenu()){
            return;
        }
        // Maps the pressed view back to its row; a view no longer in the adapter yields
        // NO_POSITION and no menu.
        int position = recyclerView.getChildAdapterPosition(v);
        if(position == RecyclerView.NO_POSITION){
            return;
        }
        MenuInflater inflater = listener.getMenuInflater();
        inflater.inflate(R.menu.menu_sync_options, menu);
        final DeviceFile syncFile = files.get(position);

        if(!listener.canShowMenu()){
            return;
        }
        // The retry entry is shown and tied to this row's file; onRetry's result is ignored and
        // the click always counts as handled.
        MenuItem item = menu.findItem(R.id.menu_sync_retry);
        item.setVisible(true);
        item.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onRetry(syncFile);
                return true;
            }
        });
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        this.recyclerView = null;
    }

    @Override
    public int getItemCount() {
        return files != null ? files.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        DeviceFile file = files.get(position);
        // Example: file id 7 gives item id 7000.
        return file.getId() * 1000L;
    }

    /**
     * 更新同步状态
     */
    public void setItemStatus(long fileId, String status){
        // Unknown ids are ignored.
        int position = findPositionById(fileId);
        if(position == -1){
            return;
        }
        // Only an on-screen holder is changed, directly and without rebinding; the next bind
        // replaces this text with the getSyncState mapping.
        FitFileViewHolder holder = (FitFileViewHolder) this.recyclerView.findViewHolderForAdapterPosition(position);
        if(holder != null){
            holder.stateView.setText(status);
        }
    }

    public int findPositionById(long fileId){
        // Linear scan returning the first matching index, or -1 when the id is absent or the list
        // is null.
        for (int i = 0; files != null && i < files.size(); i++) {
            if(files.get(i).getId() == fileId){
                return i;
            }
        }
        return -1;
    }

    public static class FitFileViewHolder extends RecyclerView.ViewHolder{
        public ImageView imageView;
        public TextView nameView;
        public TextView sizeView;
        public TextView stateView;
        public TextView timeView;

        public FitFileViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.nameView);
            sizeView = (TextView) itemView.findViewById(R.id.sizeView);
            stateView = (TextView) itemView.findViewById(R.id.stateView);
            imageView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }

    /**
     * getSyncState must answer with the codes onBindViewHolder maps to texts; canShowMenu is asked
     * twice per context menu.
     */
    public interface FitFileActionListener{

        int getSyncState(long fileId);

        void onItemClick(DeviceFile file);

        boolean onRetry(DeviceFile file);

        MenuInflater getMenuInflater();

        boolean canShowMenu();


    }
}
