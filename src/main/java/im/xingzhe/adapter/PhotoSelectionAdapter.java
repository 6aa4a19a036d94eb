/*
 * Grid of picked photos, either local file paths or http(s) URLs, with an "add" tile appended as
 * the last item while fewer than maxCount photos are present. A tap on a photo opens a full-screen
 * viewer over all photos, its delete button removes it, and the add tile opens a context menu. The
 * adapter keeps a reference to its RecyclerView only while attached, because the click and menu
 * handlers need it to get a context and to find holders. Callers fill the list through addPhoto,
 * addPhotos or clearPhotos, which change the list without notifying the adapter.
 */
package im.xingzhe.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.PhotoViewerActivity;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.ImageLoader3;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PhotoSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements View.OnCreateContextMenuListener {

    /**
     * Used for the trailing add tile; photo items use the default type from the superclass.
     */
    private static final int TYPE_ADD = 1;

    /**
     * Stays null until the first addPhoto or addPhotos call; the count methods treat null as zero
     * photos.
     */
    private List<String> photos;
    /**
     * Set in onAttachedToRecyclerView and cleared in onDetachedFromRecyclerView; the preview click
     * and context menu both read it.
     */
    private RecyclerView recyclerView;
    private int maxCount;
    private DisplayImageOptions displayOptions;

    /**
     * 构造选择图片的适配器
     * @param count 最大支持的图片数
     */
    public PhotoSelectionAdapter(int count, int cornerRadius) {
        this.maxCount = count;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes images at one eighth of their width and height to save memory in the small grid
        // cells.
        options.inSampleSize = 8;

        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.xingzhe_gray)
                .showImageOnFail(R.drawable.xingzhe_gray)
                .showImageOnLoading(R.drawable.xingzhe_gray)
                .decodingOptions(options)
                .displayer(cornerRadius > 0 ? new RoundedBitmapDisplayer(DensityUtil2.dipToPx(App.getInstance(), cornerRadius))
                        : DefaultConfigurationFactory.createBitmapDisplayer())
                .considerExifParams(true)
                .cacheInMemory(true)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .cacheOnDisk(true)
                .build();
    }

    public PhotoSelectionAdapter(int count) {
        // Defaults to a 10 dp corner radius.
        this(count, 10);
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
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_ADD) {
            holder = createAddViewHolder(parent, viewType);
        } else {
            View v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_phpto_selection, parent, false);
            holder = new ImageVH(v);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == TYPE_ADD) {
            bindAddViewHolder(holder);

            // create context menu
            holder.itemView.setOnCreateContextMenuListener(this);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.showContextMenu();
                }
            });
        } else {
            // Load image.
            ImageVH imageHolder = (ImageVH) holder;
            String path = photos.get(position);
            // 非http开头的是本地路径
            String url = isLocalPath(path) ? ("file://" + path) : path;
            ImageLoader3.getInstance().display(url, imageHolder.photo, displayOptions, 8);

            // Click to preview.
            imageHolder.photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Context context = recyclerView.getContext();
                    Intent intent = new Intent(context, PhotoViewerActivity.class);
                    // The start index is read at click time, so it stays correct after earlier
                    // items have been removed.
                    intent.putExtra("cur_index", holder.getAdapterPosition());
                    String[] array = new String[photos.size()];
                    for (int i = 0; i < array.length; i++) {
                        // 本地路径需要添加file://开头
                        if (isLocalPath(photos.get(i))) {
                            array[i] = "file://" + photos.get(i);
                        } else {
                            array[i] = photos.get(i);
                        }
                    }
                    intent.putExtra("photo_url_array", array);
                    context.startActivity(intent);
                }
            });

            imageHolder.del.setVisibility(View.VISIBLE);
            imageHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photos.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());

                    // Below maxCount the last position is the add tile: inserted when this removal
                    // brings it back, otherwise refreshed to show the add image and handlers.
                    if (photos.size() == maxCount - 1) {
                        notifyItemInserted(getItemCount() - 1);
                    } else if (canAddMore()) {
                        notifyItemChanged(getItemCount() - 1);
                    }
                }
            });
        }
    }

    private boolean isLocalPath(String path) {
        // Anything that does not begin with "http" counts as a local path.
        return !(path.startsWith("http") || path.startsWith("https"));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The row's context must be an Activity, because its menu inflater is used.
        Activity context = (Activity) v.getContext();
        RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(v);
        // The photo menu is inflated only for the add tile while more photos can be added; for any
        // other row the menu stays empty.
        if (canAddMore() && holder.getAdapterPosition()  == getItemCount() - 1) {
            context.getMenuInflater().inflate(R.menu.menu_selection_photo, menu);
        }
    }

    /**
     * Returns a new list, so callers can change it without affecting the adapter. It returns null
     * when no photo was ever added, and with remoteOnly set it keeps only http(s) entries.
     */
    public List<String> getPhotos(boolean remoteOnly) {
        if (photos == null) return null;
        List<String> array = new ArrayList<>(photos);
        if (remoteOnly) {
            Iterator<String> it = array.listIterator();
            while (it.hasNext()) {
                String path = it.next();
                if (isLocalPath(path)) {
                    it.remove();
                }
            }
        }
        return array;
    }

    public List<String> getPhotos() {
        return  getPhotos(false);
    }

    public int getPhotoCount() {
        return photos != null ? photos.size() : 0;
    }

    public boolean canAddMore() {
        return (photos != null ? photos.size() : 0) < maxCount;
    }

    @Override
    public int getItemCount() {
        // For example, with maxCount 9, 3 photos give 4 items because of the add tile, while 9
        // photos give exactly 9.
        int count = photos != null ? photos.size() : 0;
        // 加入添加照片按钮
        if (canAddMore()) {
            count += 1;
        }
        return count;
    }

    public void addPhotos(List<String> paths) {
        if (photos == null) {
            photos = new ArrayList<>();
        }

        for (String path : paths) {
            // Skips duplicates and stops adding once maxCount is reached; any later paths are
            // silently dropped.
            if (!photos.contains(path) && photos.size() < maxCount) {
                photos.add(path);
            }
        }
    }

    public void addPhoto(String path) {
        if (photos == null) {
            photos = new ArrayList<>();
        }

        // Ignores null and duplicates, but has no maxCount check, so the list can grow past the
        // limit. Once it does, canAddMore stays false and no add tile is shown.
        if (path != null && !photos.contains(path)) {
            photos.add(path);
        }
    }

    public void clearPhotos() {
        if (photos != null) {
            photos.clear();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The add tile exists only below maxCount and always takes the last position.
        if (canAddMore() && position == getItemCount() - 1) {
            // 添加照片按钮
            return TYPE_ADD;
        }

        return super.getItemViewType(position);
    }

    public RecyclerView.ViewHolder createAddViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_phpto_selection, parent, false);
        // The add tile uses the same layout and holder class as a photo; only its binding differs.
        return new ImageVH(v);
    }

    public void bindAddViewHolder(RecyclerView.ViewHolder holder) {
        if (holder instanceof ImageVH) {
            ((ImageVH) holder).photo.setImageResource(R.drawable.avatar_team);
        }
    }
}
