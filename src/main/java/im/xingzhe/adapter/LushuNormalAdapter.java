/*
 * Backs a list of routes (Lushu rows), and getView builds each row, reusing holders and filling
 * the map image, author, stats, badges and mode-dependent controls. The row buttons lead into the
 * other methods: upload goes through checkAndUpload to uploadLushu, update goes to updateLushu
 * (which calls reloadLushus on success), and the delete icon goes to confirmDelete. The lushus
 * list is shared with the caller, and reloadLushus and confirmDelete change it in place. The
 * checkbox either picks one route and finishes the host Activity (when selectedServerId >= 0) or
 * toggles whether the route is shown on the sport map.
 */
package im.xingzhe.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.umeng.analytics.MobclickAgent;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.activity.LushuEditActivity;
import im.xingzhe.activity.sport.SportActivity;
import im.xingzhe.analytics.behavior.ModuleTracker;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.network.XingzheApi;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.ImageLoader3;
import im.xingzhe.util.LushuHelper;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.view.StyledAlertDialogBuilder;
import im.xingzhe.view.UserAvatarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;

/**
 * 路书列表 Adapter
 */
public class LushuNormalAdapter extends CheckableBaseAdapter {

    /**
     * Held by reference, so the caller's list sees every removal and reload this adapter makes.
     */
    private List<Lushu> lushus;
    /**
     * Cast to Activity in the checkbox listeners and to BaseActivity for uploads, so those paths
     * need an Activity context.
     */
    private Context context;

    /**
     * 选择模式下选中路书的服务器ID，小于0时不处于选择模式
     */
    private long selectedServerId = -1;
    /**
     * Only consulted in mode 1; every other mode hides the checkbox regardless.
     */
    private boolean showCheckbox = true;

    /**
     * 列表模式
     * 1  显示勾选框和删除按钮
     * 其他  显示路书ID
     */
    private int mode = 1;

    /**
     * 是否每次添加Toast提示已添加，否则显示已添加对话框
     */
    private boolean toastOnAdd = true;

    public LushuNormalAdapter(Context context, List<Lushu> lushus) {
        this.lushus = lushus;
        this.context = context;
    }

    public void setSelectedServerId(long selectedServerId) {
        this.selectedServerId = selectedServerId;
    }

    public void setShowCheckbox(boolean shown) {
        showCheckbox = shown;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setToastOnAdd(boolean showToast) {
        this.toastOnAdd = showToast;
    }

    /**
     * Inflates the added-route dialog and shows it at once. Its go-to button opens SportActivity
     * on this route by local database id, closes the dialog and records an analytics event. Called
     * from the checkbox listener when toastOnAdd is false.
     */
    public void showAddedDialog(final Lushu lushu) {
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_lushu_added, new LinearLayout(context));
        final AlertDialog dialog = new StyledAlertDialogBuilder(context, R.style.AppTheme_NoBackground_AlertDialog)
                .setView(dialogView)
                .show();

        TextView tvGoTo = (TextView) dialogView.findViewById(R.id.tvGoTo);
        tvGoTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, SportActivity.class);
                intent.putExtra("center_my_loc", false);
                intent.putExtra("lushu_id", lushu.getId());
                intent.putExtra("collapsed_dashboard", true);
                context.startActivity(intent);
                dialog.dismiss();

                // Analytics
                MobclickAgent.onEventValue(context, "v20_lushu_loading", null, 1);
            }
        });
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Asks the listener for more data when the row being drawn is among the last two, e.g.
        // positions 18 or 19 of 20. dirty is set first, so later rows in the same pass do not ask
        // again.
        if (editable && !dirty && listener != null && position >= lushus.size() - 2) {
            dirty = true;
            listener.refresh();
        }
        final Lushu lushu = lushus.get(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lushu_normal_list_item, null);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);

            // The static map spans the screen width at a 640:280 ratio with integer division. For
            // example, 1080 px wide gives 1080*280/640 = 472 px high. This is set only when a new
            // row view is created.
            int screenWidth = AppSettings.getInstance().getDisplayWidth();
            int mapHeight = screenWidth * 280 / 640;
            RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(screenWidth, mapHeight);
            viewHolder.ivStaticMap.setLayoutParams(rllp);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Only modes 1, 2, 3 and 5 send a view event, once per bind, so scrolling back to a row
        // sends it again.
        if (mode == 3 || mode == 5 || mode == 1 || mode == 2) {
            // 路书展示统计
            ModuleTracker.forLushu().viewEvent()
                    .itemId(String.valueOf(lushu.getServerId()))
                    .send();
        }

        // 路书标题
        String title = lushu.getTitle();
        // Falls back to the file name when the title is empty, then to an empty string so the
        // title view never gets null.
        if (TextUtils.isEmpty(title)) {
            title = lushu.getFileName();
        }
        if (title == null) {
            title = "";
        }

        // 路书静态图
        String imageUrl = lushu.getImageUrl();
        if (TextUtils.isEmpty(imageUrl)) {
            viewHolder.ivStaticMap.setImageResource(R.drawable.summary_default_map);
        } else {
            int type = (imageUrl.startsWith("file://")) ? 8 : 4;
            int placeholder = ImageLoader3.PLACEHOLDER;
            ImageLoader3.getInstance().display(imageUrl, viewHolder.ivStaticMap, placeholder, type);
        }
        viewHolder.userAvatarView.setAvatarMode(4);
        viewHolder.userAvatarView.setAvatarForUrl(lushu.getUserAvatar());
        viewHolder.userAvatarView.setUserId(lushu.getUserId());
        viewHolder.ivSportType.setImageResource(SportTypeResources.getSportRoundIconRes(lushu.getSport()));
        viewHolder.tvTitle.setText(title);
        viewHolder.tvDistance.setText(AppUtils.formatDistance(lushu.getDistance()));
        viewHolder.tvComment.setText(String.valueOf(lushu.getCommentCount()));
        viewHolder.tvDownload.setText(String.valueOf(lushu.getDownloadCount()));
        // Each flag feeds one badge: a non-empty 3D route string, a positive similarity count,
        // collected, server type 2, and upload disabled. When the helper returns null, the badge
        // view is removed from the layout.
        boolean has3DLushu = !TextUtils.isEmpty(lushu.getThreedLushu());
        boolean isAR = lushu.getSimilarityNum() > 0;
        boolean isLiked = lushu.isCollected();
        boolean isOfficial = lushu.getServerType() == 2;
        boolean isPrivate = !lushu.isUploadEnable();
        Drawable typeIcon = ShareImageHelper.getLushuBadges(context,
                has3DLushu, isAR, isLiked, isOfficial, isPrivate, lushu.getCaTdfLevel());
        viewHolder.ivTypeIcons.setImageDrawable(typeIcon);
        viewHolder.ivTypeIcons.setVisibility(typeIcon != null ? View.VISIBLE : View.GONE);

        // 上传
        if (lushu.getServerId() > 0 && lushu.isUpload()) {//此路书已有服务器ID
            viewHolder.tvUpload.setVisibility(View.GONE);
        } else {
            if (lushu.getSourceType() != 2 &&
                    lushu.getUserId() > 0 && lushu.getUserId() == AppSettings.getInstance().getUserId() &&
                    lushu.isUploadEnable()) {
                viewHolder.tvUpload.setVisibility(View.VISIBLE);
                viewHolder.tvUpload.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        checkAndUpload((TextView) v, lushu);
                    }
                });
            } else {
                viewHolder.tvUpload.setVisibility(View.GONE);
            }
        }

        // 更新
        if (lushu.isNeedUpdate()) {
            viewHolder.tvUpdate.setVisibility(View.VISIBLE);
            viewHolder.tvUpdate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Re-checks the flag at click time, since the listener keeps the route object
                    // from bind time. If the route no longer needs updating, the list is just
                    // redrawn.
                    if (lushu.isNeedUpdate()) {
                        updateLushu(lushu);
                    } else {
                        notifyDataSetChanged();
                    }

                }
            });
        } else {
            viewHolder.tvUpdate.setVisibility(View.GONE);
        }

        // 先移除监听器，防止复用时设置选中状态触发旧的监听器
        viewHolder.cbCheck.setOnCheckedChangeListener(null);

        // Checkbox选中状态
        if (selectedServerId >= 0) { // 从路书列表中选择
            // In selection mode, the row matching selectedServerId starts checked. Any change,
            // checking or unchecking, returns that row's server id as the result and finishes the
            // host Activity.
            viewHolder.cbCheck.setChecked(selectedServerId == lushu.getServerId());
            viewHolder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Intent intent = new Intent();
                    intent.putExtra("lushu_id", lushu.getServerId());
                    ((Activity) context).setResult(Activity.RESULT_OK, intent);
                    BikeLogger.logDebug("bici_bike", " lushu setOnCheckedChangeListener =====  " + isChecked);
                    ((Activity) context).finish();
                }
            });
        } else {
            // In display mode, the checked state comes from this row's copy, but the change is
            // written to the route read fresh from the database by local id. The OK result is set
            // before that lookup, so it is set even when the route is no longer stored and nothing
            // is saved.
            viewHolder.cbCheck.setChecked(lushu.isDisplay());
            viewHolder.cbCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    ((Activity) context).setResult(Activity.RESULT_OK, null);
                    Lushu targetLushu = Lushu.getById(lushu.getId());
                    if (targetLushu == null) {
                        return;
                    }
                    targetLushu.setDisplay(isChecked);
                    targetLushu.save();
                    if (isChecked) {
                        if (toastOnAdd) {
                            App.getInstance().showToast("路书已添加到运动地图");
                        } else {
                            showAddedDialog(targetLushu);
                        }
                    } else {
                        App.getInstance().showToast("已取消将路书添加到运动地图");
                    }
                }
            });
        }

        // 不同模式下Checkbox的行为以及显示
        if (mode == 1) {
            viewHolder.cbCheck.setVisibility(showCheckbox ? View.VISIBLE : View.GONE);
            viewHolder.tvLushuId.setVisibility(View.GONE);

            viewHolder.ivDelete.setVisibility(View.VISIBLE);
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the position captured at bind time, i.e. the index this row had when it
                    // was last drawn.
                    confirmDelete(position);
                }
            });
        } else {
            viewHolder.cbCheck.setVisibility(View.GONE);
            viewHolder.tvLushuId.setText("#" + lushu.getServerId());
            viewHolder.tvLushuId.setVisibility(View.VISIBLE);
            viewHolder.ivDelete.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Swaps each entry for its current database row, looked up by local id. An entry is kept as is
     * when it has no id or no row is found, so order and size are unchanged. The shared list is
     * cleared and refilled rather than replaced. Does nothing on a null or empty list.
     */
    public void reloadLushus() {
        if (lushus == null || lushus.isEmpty()) {
            return;
        }

        List<Lushu> data = new ArrayList<>();
        Lushu lushu;
        for (Lushu l : lushus) {
            if (l.getId() == null) {
                data.add(l);
                continue;
            }
            lushu = Lushu.getById(l.getId());
            if (lushu != null) {
                l = lushu;
            }
            data.add(l);
        }
        lushus.clear();
        lushus.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * The route is removed from the list, and the list redrawn, only when LushuHelper reports its
     * files deleted. On failure the list is left as it was and a failure toast is shown. The
     * cancel button only closes the dialog.
     */
    private void confirmDelete(final int index) {
        new StyledAlertDialogBuilder(context)
            .setMessage("确定需要删除本地路书？")
            .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (LushuHelper.deleteLushuFiles(lushus.get(index))) {
                        lushus.remove(index);
                        notifyDataSetChanged();
                        App.getInstance().showToast("删除成功");
                    } else {
                        App.getInstance().showToast("删除失败");
                    }
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            })
            .show();
    }

    /**
     * Guards an upload in order. A logged-out user is sent to login. An already-uploaded route
     * only gets a toast. An untitled route opens LushuEditActivity for naming instead of
     * uploading.
     */
    private void checkAndUpload(TextView tvUpload, Lushu lushu) {
        if (!App.getInstance().isLoggedIn()) {
            App.getInstance().redirectToLogin();
            return;
        }
        // The stored route, not this row's copy: LushuEditActivity below saves the name there.
        Lushu stored = lushu.getId() != null ? Lushu.getById(lushu.getId()) : null;
        if (stored != null) {
            lushu = stored;
        }
        // Checked on the stored copy, so a route uploaded since this row was drawn is not sent
        // again.
        if (lushu.getServerId() > 0 && lushu.isUpload()) {
            App.getInstance().showToast("此路书已上传。");
            return;
        }
        // 上传前先检查Title
        if (TextUtils.isEmpty(lushu.getTitle())) {
            App.getInstance().showToast("请先添加名称再上传。");
            Intent intent = new Intent(context, LushuEditActivity.class);
            intent.putExtra("lushu_id", lushu.getId());
            // Request code 76 lets the host Activity receive the editor's result; a non-Activity
            // context can only start the editor without a result.
            if (context instanceof  Activity) {
                ((Activity)context).startActivityForResult(intent, 76);
            } else {
                context.startActivity(intent);
            }
            return;
        }

        uploadLushu(tvUpload, lushu);
    }

    /**
     * Uploads the direction file of the route's source type, lushu/direction/<uuid>.bd for a Baidu
     * route (type 3), else <uuid>.xz. md5 stays null when that file does not exist.
     */
    private void uploadLushu(final TextView textView, final Lushu lushu) {
        // Needs a BaseActivity context, both for the loading dialog and as the callback's host.
        final BaseActivity baseActivity = (BaseActivity) context;
        baseActivity.showLoadingDialog("正在上传...");

        final String lushuUUID = lushu.getUuid();
        final String fileName = lushuUUID + (lushu.getSourceType() == Lushu.TYPE_BAIDU ? ".bd" : ".xz");
        final String filePath = FileUtils.buildExternalDirectoryPath("lushu/direction/") + fileName;
        final File file = new File(filePath);
        String md5 = null;
        if (file.exists()) {
            md5 = AppUtils.md5OfFile(file);
        }
        ApiClient2.uploadLushu(new BaseCallback(baseActivity) {

            @Override
            public void onSuccess(String responseBody) {
                try {
                    // Reads the new server id from lushu_id and writes it, with the upload flag,
                    // to the stored route rather than the row copy. A response without that field
                    // throws JSONException, which is only printed, so no success toast, redraw or
                    // file deletion follows.
                    JSONObject json = new JSONObject(responseBody);
                    long serverId = json.getLong("lushu_id");
                    Lushu storedLushu = Lushu.getById(lushu.getId());
                    if (storedLushu != null) {
                        storedLushu.setServerId(serverId);
                        storedLushu.setIsUpload(true);
                        storedLushu.save();
                    }
                    App.getInstance().showToast("上传成功");

                    // Posting through the row view runs the redraw on the UI thread, whatever
                    // thread this callback arrives on.
                    textView.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyDataSetChanged();
                        }
                    });

                    if (file != null) {
                        file.delete();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, lushu, filePath, md5);
    }

    private void updateLushu(Lushu lushu) {
        // Returns without doing anything unless the context is a BaseActivity, which shows and
        // dismisses the loading dialog.
        if (!(context instanceof BaseActivity)) {
            return;
        }
        // Keeps only the local id, so onNext reads the route fresh from the database rather than
        // using the bind-time object.
        final long lushuId = lushu.getId();
        final BaseActivity activity = (BaseActivity) context;
        activity.showLoadingDialog("正在更新...");
        Observable<Boolean> result = XingzheApi.downloadLushuFile(lushu);
        // Results are delivered on the main thread, so the toasts, reload and dialog calls run
        // there. The dialog is dismissed in onCompleted or in onError.
        result.observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                        activity.dismissDialog();
                    }

                    @Override
                    public void onError(Throwable e) {
                        activity.dismissDialog();
                        App.getInstance().showToast("更新失败");
                    }

                    @Override
                    public void onNext(Boolean isSucceed) {
                        // On success, the stored route's update flag is cleared before
                        // reloadLushus, so the reloaded row no longer shows the update button. The
                        // broadcast below is sent whether or not the download succeeded.
                        if (isSucceed) {
                            // 更新成功
                            Lushu lushu = Lushu.getById(lushuId);
                            if (lushu != null) {
                                lushu.setNeedUpdate(false);
                                lushu.save();
                            }
                            reloadLushus();
                            App.getInstance().showToast("更新成功");
                        } else {
                            App.getInstance().showToast("更新失败");
                        }
                        App.getInstance().sendBroadcast(new Intent("im.xingzhe.com.downLushu"));
                    }
                });
    }

    @Override
    public Object getItem(int position) {
        return lushus.get(position);
    }

    @Override
    public int getCount() {
        return lushus.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when confirmDelete removes an earlier item.
        return position;
    }

    /**
     * Holds one row's views. ButterKnife.inject fills them when a row view is first inflated, and
     * they are then reused through the view's tag.
     */
    static class ViewHolder {
        @InjectView(R.id.ivStaticMap)
        ImageView ivStaticMap;
        @InjectView(R.id.ivSportType)
        ImageView ivSportType;
        @InjectView(R.id.cbCheck)
        CheckBox cbCheck;
        @InjectView(R.id.userAvatar)
        UserAvatarView userAvatarView;
        @InjectView(R.id.tvTitle)
        TextView tvTitle;
        @InjectView(R.id.tvDistance)
        TextView tvDistance;
        @InjectView(R.id.tvComment)
        TextView tvComment;
        @InjectView(R.id.tvDownload)
        TextView tvDownload;
        @InjectView(R.id.ivTypeIcons)
        ImageView ivTypeIcons;
        @InjectView(R.id.tvLushuId)
        TextView tvLushuId;
        @InjectView(R.id.tvUpload)
        TextView tvUpload;
        @InjectView(R.id.tvUpdate)
        TextView tvUpdate;
        @InjectView(R.id.ivDelete)
        ImageView ivDelete;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }


    }
}
