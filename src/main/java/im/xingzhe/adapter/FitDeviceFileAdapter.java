/*
 * Shows the FIT files stored on a device in a RecyclerView, pairing each file with a
 * DeviceFileItemModel that a data-bound row layout displays. setFiles replaces the list and starts
 * a fresh model map. bindHolder then finds or creates a model, resets it, fills in the file and
 * the sync progress read from an optional SyncTask, and binds it. Rows whose status decodes to
 * synced open the workout detail screen for the local workout with the same path. Subclasses
 * choose the model type through createItemModel, and two static binding adapters provide an image
 * resource and a spinning animation.
 */
package im.xingzhe.adapter;

import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import im.xingzhe.R;
import im.xingzhe.activity.workout.WorkoutDetailActivity;
import im.xingzhe.databinding.ItemWorkoutXossBinding;
import im.xingzhe.databinding.sync.DeviceFileItemModel;
import im.xingzhe.lib.devices.core.sync.DeviceFile;
import im.xingzhe.lib.devices.core.sync.DeviceFileStatus;
import im.xingzhe.lib.devices.core.sync.FitDeviceFile;
import im.xingzhe.lib.devices.core.sync.SyncTask;
import im.xingzhe.model.database.Workout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter for the fit files stored on a device
 */

public class FitDeviceFileAdapter extends RecyclerView.Adapter {

    /**
     * getItemCount and bindHolder dereference this list, so setFiles must be called before the
     * RecyclerView asks for items.
     */
    List<FitDeviceFile> files;

    /**
     * Per-file row models, recreated on every setFiles call, so models never outlive the file list
     * they were built for.
     */
    protected HashMap<String, DeviceFileItemModel> itemModels;

    protected SyncTask progressProvider;

    /**
     * The list is kept by reference, and notifyDataSetChanged rebinds every row against it.
     */
    public void setFiles(List<FitDeviceFile> files) {
        this.files = files;
        if (this.itemModels != null) {
            this.itemModels.clear();
        }
        this.itemModels = new HashMap<>();
        notifyDataSetChanged();
    }

    /**
     * Builds a new list, so callers can change the result without touching the adapter's own list.
     */
    public List<FitDeviceFile> getFiles() {
        List<FitDeviceFile> result = new ArrayList<>();
        for (DeviceFile file : files) {
            result.add((FitDeviceFile) file);
        }
        return result;
    }

    /**
     * The provider is only stored here and is read at each bind, so new progress appears only when
     * rows are rebound.
     */
    public void setSyncProgress(SyncTask progressProvider) {
        this.progressProvider = progressProvider;
    }

    /**
     * Returns null if setFiles has not run yet or no model is stored under that key.
     */
    public DeviceFileItemModel getItemModel(String fileName) {
        return itemModels != null ? itemModels.get(fileName) : null;
    }

    /**
     * Positions at or past the end return null instead of throwing.
     */
    public DeviceFile getFile(int position) {
        return files != null && position < files.size() ? files.get(position) : null;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @NonNull
    public FileViewHolder createHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView adds the row itself.
        View itemView = inflater.inflate(R.layout.item_workout_xoss_g, parent, false);
        return new FileViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindHolder((FileViewHolder) holder, position);
    }

    public void bindHolder(@NonNull final FileViewHolder holder, int position) {

        final FitDeviceFile file = files.get(position);
        DeviceFileItemModel model = itemModels.get(file.getId());
        if (model == null) {
            model = createItemModel(file);
            itemModels.put(file.getName(), model);
        }
        // Cached and new models alike are reset and refilled on every bind, so the row reflects
        // the file and progress as they are at this bind.
        model.reset();
        model.setSyncFile(file);
        // -1 is passed when no SyncTask has been set.
        model.setSyncStatus(progressProvider != null ? progressProvider.getProgress(file.getId()) : -1);

        ItemWorkoutXossBinding binding = holder.getBinding();
        binding.setWorkout(model);
        binding.executePendingBindings();

        // The listener is set or cleared on every bind because holders are recycled. Without the
        // else branch, a row reused for an unsynced file would keep a synced row's click handler.
        if (DeviceFileStatus.fromValue(model.getSyncStatus()) == DeviceFileStatus.STATUS_SYNCED) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The workout is looked up at click time by the file's path, and the click
                    // does nothing if no local workout matches.
                    Workout localWorkout = Workout.getByPath(file.getPath());
                    if (localWorkout != null) {
                        WorkoutDetailActivity.start(holder.itemView.getContext(), localWorkout);
                    }
                }
            });
        } else {
            holder.itemView.setOnClickListener(null);
        }
    }

    /**
     * Subclass hook; the base version ignores the file and returns a plain model.
     */
    protected DeviceFileItemModel createItemModel(DeviceFile file) {
        return new DeviceFileItemModel();
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    /**
     * The binding is created once per holder with DataBindingUtil.bind and reused on every bind.
     */
    public class FileViewHolder extends RecyclerView.ViewHolder {

        ItemWorkoutXossBinding binding;

        public FileViewHolder(View itemView) {
            super(itemView);
            binding = DataBindingUtil.bind(itemView);
        }

        public ItemWorkoutXossBinding getBinding() {
            return binding;
        }

    }

    /**
     * Lets the layout bind an int resource id to android:src.
     */
    @SuppressWarnings("unused")
    @BindingAdapter("android:src")
    public static void setImageResource(ImageView imageView, int resource) {
        imageView.setImageResource(resource);
    }

    @SuppressWarnings("unused")
    @BindingAdapter("isAnim")
    public static void setAnimating(ImageView imageView, boolean isAnim) {

        // true starts an endless linear 0–360° rotation around the view's center, at 500 ms per
        // turn; false stops it with clearAnimation.
        if (isAnim) {
            RotateAnimation anim = new RotateAnimation(0f, 360f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            anim.setDuration(500);
            anim.setRepeatCount(Animation.INFINITE);
            anim.setInterpolator(new LinearInterpolator());
            imageView.startAnimation(anim);
        } else {
            imageView.clearAnimation();
        }

    }
}
