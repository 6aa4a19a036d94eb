/*
 * Binds device sync files to data-bound rows. Each file id gets one DeviceFileItemModel from
 * createBinder, cached and reused across binds until setFiles replaces the list; subclasses
 * override createBinder to choose the model class. On bind the model is reset and fed the file
 * plus the sync task's progress, or -1 without a task. Taps on a row's status view go to the click
 * listener, and long presses inflate the item menu.
 */
package im.xingzhe.adapter;

import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import im.xingzhe.R;
import im.xingzhe.databinding.DeviceSyncFileBinding;
import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.SyncTask;

import java.util.Iterator;
import java.util.List;

/**
 * 同步文件列表适配器
 */
public class SyncFileAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnCreateContextMenuListener {

    /**
     * The caller's own list: setFiles stores it as given and delete removes from it.
     */
    protected List<DeviceFile> syncFiles;

    protected SyncTask syncManager;

    /**
     * Null until setFiles; getItemCount stays 0 while syncFiles is null, so no bind reaches it
     * earlier.
     */
    protected LongSparseArray<DeviceFileItemModel> binderCache;

    private SyncFileClickListener clickListener;

    public interface SyncFileClickListener{
        void onItemClick(DeviceFile file);
    }

    public void setClickListener(SyncFileClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置同步文件列表
     */
    public void setFiles(List<im.xingzhe.lib.devices.core.sync.DeviceFile> syncFiles){
        this.syncFiles = syncFiles;
        if(binderCache != null){
            binderCache.clear();
        }
        // A fresh cache, so models from the previous list are not reused for ids in the new one.
        binderCache = new LongSparseArray<>();
        this.notifyDataSetChanged();
    }

    public List<DeviceFile> getFiles(){
        return syncFiles;
    }

    /**
     * 设置同步管理器
     */
    public void setSyncManager(SyncTask syncManager){
        this.syncManager = syncManager;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        MenuInflater inflater = new MenuInflater(v.getContext());
        inflater.inflate(R.menu.menu_device_sync_item, menu);
    }

    public void delete(long fileId){
        // Removes every file with this id; index counts only kept files, so each notice uses the
        // current position. Example: ids [5, 7, 7, 9] and delete(7) report removals at 1 and again
        // at 1.
        int index = 0;
        Iterator<DeviceFile> iterator = this.syncFiles.iterator();
        while(iterator.hasNext()){
            DeviceFile f = iterator.next();
            if(f.getId() == fileId){
                iterator.remove();
                this.notifyItemRemoved(index);
            } else {
                ++index;
            }
        }
    }

    public class SyncFileViewHolder extends RecyclerView.ViewHolder{

        DeviceSyncFileBinding binding;

        public SyncFileViewHolder(View itemView) {
            super(itemView);
            binding = (DeviceSyncFileBinding) android.databinding.DataBindingUtil.bind(itemView);
        }

        public DeviceSyncFileBinding getBinding(){
            return binding;
        }
    }

    public DeviceFileItemModel getBinder(long fileId){

        // Null before the first setFiles, or when the id has no model yet because its row was
        // never bound.
        if(binderCache == null){
            return null;
        }
        return binderCache.get(fileId);
    }

    public DeviceFile getFileAt(int position){

        // Null instead of an exception for a missing list or a position past the end.
        return syncFiles != null && position < syncFiles.size()
                ? syncFiles.get(position) : null;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater _inflater = LayoutInflater.from(parent.getContext());
        View itemView = _inflater.inflate(R.layout.item_device_sync_file, parent, false);
        SyncFileViewHolder holder = new SyncFileViewHolder(itemView);
        // The adapter itself builds every row's context menu.
        itemView.setOnCreateContextMenuListener(this);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        SyncFileViewHolder _holder = (SyncFileViewHolder) holder;
        final DeviceFile file = syncFiles.get(position);

        DeviceFileItemModel binder = binderCache.get(file.getId());
        if(binder == null){ // 每个文件缓存一个绑定模型
            binder = createBinder(file);
            binderCache.put(file.getId(), binder);
        }
        // Runs on each bind, for new and cached models alike, before the file and status are set.
        binder.reset();
        binder.setSyncFile(file);
        // Without a sync task the status is -1.
        binder.setSyncStatus(syncManager != null ? syncManager.getProgress(file.getId()) : -1);

        DeviceSyncFileBinding binding = _holder.getBinding();
        binding.statusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(clickListener != null){
                    clickListener.onItemClick(file);
                }
            }
        });
        binding.setItem(binder);

        // Applies the bindings now rather than on the next frame, so the row is filled when bind
        // returns.
        binding.executePendingBindings();
    }

    @Override
    public int getItemCount() {
        return syncFiles != null ? syncFiles.size() : 0;
    }

    /**
     * Default model; BoundSyncFileAdapter and PlainSyncFileAdapter override this.
     */
    protected DeviceFileItemModel createBinder(DeviceFile file){
        return new DeviceFileItemModel();
    }
}
