/*
 * Shows an ad card whose content comes from an AdResponseBean carried by feed items of type 12.
 * Binding loads the first picture entry with rounded, bordered corners, sets the first title
 * entry, and installs a click listener only when getCu is non-null. On click, every tracking URL
 * is requested in the background and its response is closed. getCat then chooses between opening a
 * browser and starting a download, and the download path is checked to stay inside the download
 * directory.
 */
package im.xingzhe.mvp.view.discovery.feed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import im.xingzhe.R;
import im.xingzhe.model.json.AdResponseBean;
import im.xingzhe.model.json.discovery.DiscoveryFeedItem;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.service.DownloadService;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.FileUtils;
import im.xingzhe.util.image.transform.RoundedCornersWithBorder;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Implements FeedViewType directly, so creation, binding and click handling all happen here
 * instead of in a base adapter.
 */
public class ThirdPartyAdDelegate implements FeedViewType {

    private static final String TAG = "ThirdAdPresenter";

    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return createAdHolder(parent);
    }

    public AdViewHolder createAdHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_discovery_feed_third_ad, parent, false);
        return new AdViewHolder(view);
    }

    @Override
    public void bindViewHolder(RecyclerView.ViewHolder holder, Object object) {
        final Context context = holder.itemView.getContext();
        final AdViewHolder adHolder = (AdViewHolder) holder;
        // The holder is cast before this null check, so a holder of another type throws even for a
        // null item.
        if(object == null) {
            return;
        }
        if (object instanceof DiscoveryFeedItem)  {
            final AdResponseBean adResponse = ((DiscoveryFeedItem) object).getAdResponseBean();

            // 图片
            List<AdResponseBean.McsBean> mcs = adResponse.getMcs();
            // Only the first picture entry is shown. It is cropped with 5dp rounded corners and a
            // 1dp border in the inner-border color.
            if(mcs != null && mcs.size() > 0) {
                AdResponseBean.McsBean mcsBean = mcs.get(0);


                int color = context.getResources().getColor(R.color.image_inner_border_color);
                Glide.with(context).load(mcsBean.getU())
                        .apply(new RequestOptions()
                                .transform(new RoundedCornersWithBorder(context,
                                        DensityUtil2.dpToPx(1.0F), color, DensityUtil2.dpToPx(5.0F)))
                        ).into(adHolder.image);
            }
            // 标题
            List<AdResponseBean.TcsBean> tcs = adResponse.getTcs();
            // Only the first title entry is used.
            if(tcs != null && tcs.size() > 0) {
                AdResponseBean.TcsBean tcsBean = tcs.get(0);
                adHolder.title.setText(tcsBean.getT());
            }
            // 点击监听
            final String clickUrl = adResponse.getCu();
            // Without a click URL, any earlier click listener is cleared.
            if(clickUrl == null) {
                holder.itemView.setOnClickListener(null);
                return;
            }
            // The listener captures this bind's adResponse and context, so a recycled holder
            // always gets a fresh listener or none at all.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击监控
                    List<String> ctck = adResponse.getCtck();
                    if(ctck != null && ctck.size() > 0) {
                        for (String str : ctck) {
                            Call call = ApiClient2.getUrl(str);
                            // The requests are queued asynchronously and nothing waits on them.
                            // Failures are dropped and do not stop the navigation below.
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {

                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    // Closing the response releases its body and connection even
                                    // though its content is never read.
                                    response.close();
                                }
                            });
                        }
                    }
                    // When getCat is 1, the URL is opened with a browsable VIEW intent typed
                    // text/html. Any other value besides 2 does nothing beyond the tracking
                    // requests.
                    if(adResponse.getCat() == 1) {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        Uri url = Uri.parse(clickUrl);
                        intent.setDataAndType(url, "text/html");
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        context.startActivity(intent);
                    } else if (adResponse.getCat() == 2) {
                        // The file is named with the getCu value as a child path of the external
                        // download directory. The download starts only if the resolved path stays
                        // inside that directory.
                        String dirPath = FileUtils.buildExternalDirectoryPath("download");
                        File file = new File(dirPath, adResponse.getCu());
                        if (!isWithinDirectory(dirPath, file)) {
                            return;
                        }
                        DownloadService.startDownload(context, adResponse.getCu(), file.getAbsolutePath(), false);
                    }
                }
            });
        }
    }

    /**
     * Both paths are canonicalized and the base gets a trailing separator. With a base of
     * /sdcard/download, the name "../x.apk" resolves to /sdcard/x.apk and is rejected, and
     * /sdcard/download2/x.apk fails the prefix test against "/sdcard/download/". An IOException
     * also returns false, and a null dirPath is treated as the empty path.
     */
    private static boolean isWithinDirectory(String dirPath, File file) {
        try {
            String base = new File(dirPath != null ? dirPath : "").getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Looks up the title, image and close-button views once by id, so binding needs no further
     * lookups.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView image;
        ImageView closeButton;
        public AdViewHolder(View itemView) {
            super(itemView);
            title = (TextView)itemView.findViewById(R.id.tv_ad_title);
            image = (ImageView)itemView.findViewById(R.id.iv_ad);
            closeButton = (ImageView)itemView.findViewById(R.id.iv_ad_close);
        }
    }

    @Override
    public boolean accepts(Object object) {
        // Only feed items whose type is 12 are accepted; null and other objects are not.
        return object instanceof DiscoveryFeedItem
                && ((DiscoveryFeedItem) object).getType() == 12;
    }
}
