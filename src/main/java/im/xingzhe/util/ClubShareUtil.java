/*
 * Renders a club's profile as shareable bitmaps. createShareBitmap snapshots the ct_content area
 * of a given view, places that snapshot in a second inflated layout with the club's avatar, name,
 * city, member count, ID and a QR code, and returns a capture of it at once. shareClubBitmap fills
 * a larger card through a ViewHolder, starts a Universal Image Loader request for the club
 * picture, and hands the captured card to a ShareCallback only when that request completes. A
 * single lazily created instance is reached through getInstance.
 */
package im.xingzhe.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.json.club.ClubV4;
import im.xingzhe.util.codec.QrCodeUtil;

import java.util.ArrayList;
import java.util.List;

public class ClubShareUtil {

    /**
     * Shows the default club picture for an empty URI, on failure and while loading, caches in
     * memory, and rounds corners to 4 dp. Because it calls App.getInstance when the object is
     * built, the application instance must exist before the first getInstance call.
     */
    DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.drawable.ic_club_default_pic)
            .showImageOnFail(R.drawable.ic_club_default_pic)
            .showImageOnLoading(R.drawable.ic_club_default_pic)
            .cacheInMemory(true)
            .displayer(new RoundedBitmapDisplayer(DensityUtil2.dipToPx(App.getInstance(), 4.0F)))
            .build();

    public static ClubShareUtil instance;

    /**
     * Double-checked creation: the outer check skips the lock once the instance exists, and the
     * inner check keeps two threads that both saw null from each building one.
     */
    public static ClubShareUtil getInstance() {
        if (instance == null) {
            synchronized (ClubShareUtil.class) {
                if (instance == null) {
                    instance = new ClubShareUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null when the view has no ct_content child; otherwise the work runs synchronously.
     * club.getTeamPartner() must be non-null, since its status is read without a check.
     */
    public Bitmap createShareBitmap(final Context context, final ClubV4 club, View view) {
        View contentView = view.findViewById(R.id.ct_content);
        if (contentView == null) {
            return null;
        }
        // The snapshot is taken before the share layout is built, so it holds the content as it is
        // currently drawn.
        Bitmap contentBitmap = BitmapUtils.captureView(contentView);

        final ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_club_news_monthly_share, null, false);
        // 控件内容
        ((ImageView) container.findViewById(R.id.iv_club_news_monthly))
                .setImageBitmap(contentBitmap);
        // 头像 & 头像认证
        ImageView logo = (ImageView) container.findViewById(R.id.iv_club_logo);
        ImageView authFrame = (ImageView) container.findViewById(R.id.iv_auth_frame);
        // A status of 1 shows the verification frame; any other value hides it.
        if (club.getTeamPartner().getStatus() == 1) {
            authFrame.setVisibility(View.VISIBLE);
        } else {
            authFrame.setVisibility(View.GONE);
        }
        // The avatar comes from ImageLoader3's cached-bitmap lookup rather than a load with a
        // listener, so this method never waits. When the lookup yields null, the bundled
        // default_image is drawn instead.
        String avatar = ImageLoader3.getInstance().buildThumbUrl(
                club.getPicUrl(),
                "!avatar");
        Bitmap avatarBmp = ImageLoader3.getInstance().getCachedBitmap(avatar);
        if (avatarBmp == null) {
            avatarBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_image);
        }
        // Rounds the avatar to the same 4 dp radius that displayOptions uses.
        RoundedBitmapDrawable rb = RoundedBitmapDrawableFactory.create(context.getResources(), avatarBmp);
        rb.setCornerRadius(DensityUtil2.dipToPx(context, 4.0F));
        logo.setImageDrawable(rb);
        // name
        ((TextView) container.findViewById(R.id.tv_club_name))
                .setText(club.getTitle());
        // city
        ((TextView) container.findViewById(R.id.tv_club_city))
                .setText(club.getCityName());
        // num
        ((TextView) container.findViewById(R.id.tv_club_member_count))
                .setText(context.getString(R.string.club_list_item_member_num, club.getMemberCount()));
        // ID
        ((TextView) container.findViewById(R.id.tv_club_id))
                .setText(String.valueOf("ID: " + club.getId()));
        // qr code
        String qrUrl = "http://www.ridingclub.example/club_share/" + club.getId() + "/";
        // The QR code is a 60 dp square holding the club share URL; for club id 42 it encodes
        // .../club_share/42/.
        Bitmap qr = QrCodeUtil.encodeRect(qrUrl, DensityUtil2.dpToPx(60.0F), DensityUtil2.dpToPx(60.0F));
        ImageView qrCode = (ImageView) container.findViewById(R.id.iv_club_qrcode);
        qrCode.setImageBitmap(qr);

        // Captures the share layout only after every child has been filled, so all values appear
        // in the returned bitmap.
        return BitmapUtils.captureView(container);
    }

    /**
     * Asynchronous: only onLoadingComplete produces a bitmap. Failure or cancellation of the
     * picture request ends the call without invoking the callback, and a null callback means the
     * finished bitmap is discarded. club.getTeamPartner() must be non-null.
     */
    public void shareClubBitmap(final Context context, final ClubV4 club, final ShareCallback callback) {
        final ViewGroup container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.layout_share_club_bitmap, null, false);
        // Binding goes through the generated injector, so layout_share_club_bitmap must contain
        // all nineteen ids or this line throws.
        final ViewHolder holder = new ViewHolder(container);
        holder.clubTitleView.setText(club.getTitle());
        // A null or empty description falls back to the club_share_with_desc string.
        if (TextUtils.isEmpty(club.getDescription())) {
            holder.clubDesc.setText(context.getString(R.string.club_share_with_desc));
        } else {
            holder.clubDesc.setText(club.getDescription());
        }
        // An empty city shows the not-set placeholder here, while the city-rank label below
        // formats the raw city name, even when empty.
        holder.clubCity.setText(TextUtils.isEmpty(club.getCityName()) ? context.getString(R.string.value_not_setting) : club.getCityName());
        holder.clubNum.setText(context.getString(R.string.club_share_with_num, String.valueOf(club.getMemberCount())));
        holder.clubId.setText(context.getString(R.string.club_detail_with_id, String.valueOf(club.getId())));
        holder.clubCupView.setText(context.getString(R.string.club_detail_with_city_cup, String.valueOf(club.getCupCount())));
        // Rank and planned event count are shown as bare numbers; their labels come from the
        // layout.
        holder.clubRankNum.setText(String.valueOf(club.getCityRank()));
        holder.clubCityName.setText(context.getString(R.string.club_share_with_city_rank, club.getCityName()));
        holder.clubEventCount.setText(String.valueOf(club.getPlanEventCount()));
        // The total is divided by 1000 before formatting; for example, 12345 becomes 12.345 and is
        // passed to formatMeters.
        holder.clubDistanceCount.setText(context.getString(R.string.club_share_with_total_distance_small, AppUtils.formatMeters(club.getTotalMiles() / 1000d)));
        //二维码
        String qrUrl = "http://www.ridingclub.example/club_share/" + club.getId() + "/";
        // Uses the same URL scheme as createShareBitmap, but at 120 dp per side for the larger
        // card.
        Bitmap qr = QrCodeUtil.encodeRect(qrUrl, DensityUtil2.dpToPx(120.0F), DensityUtil2.dpToPx(120.0F));
        holder.clubQRCode.setImageBitmap(qr);

        // club 认证
        if (club.getTeamPartner().getStatus() == 1) {
            holder.mIvAuthFrame.setVisibility(View.VISIBLE);
        } else {
            holder.mIvAuthFrame.setVisibility(View.GONE);
        }

        // 资质
        List medalJsons = club.getMedals();
        // Null medals leave the medal container as inflated. Set before the load below,
        // whose completion runs at once for a picture already in memory.
        if (medalJsons != null) {
            // MedalUtils receives a fresh ArrayList copy rather than the club's own list.
            MedalUtils.showUserMedals(holder.clubMedals, new ArrayList(medalJsons));
        }

        // Uses ImageLoader3's shared options. The listener keeps container and holder reachable
        // until the request ends.
        com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(
                club.getPicUrl(),
                ImageLoader3.displayOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The avatar is set before the capture so the card includes the loaded
                        // picture.
                        holder.clubAvatar.setImageBitmap(loadedImage);
                        // Bitmap.createBitmap(Bitmap) turns the capture into an immutable bitmap
                        // with the same pixels before it is handed out.
                        Bitmap shareBitmap = Bitmap.createBitmap(BitmapUtils.captureView(container));
                        if (callback != null) {
                            callback.onBitmapReady(shareBitmap);
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                }
        );
    }

    /**
     * Non-static inner class, so each holder needs an enclosing ClubShareUtil. Its fields are
     * package-private so the generated injector in the same package can assign them.
     */
    public class ViewHolder {
        @InjectView(R.id.clubAvatar)
        ImageView clubAvatar;
        @InjectView(R.id.iv_auth_frame)
        ImageView mIvAuthFrame;
        @InjectView(R.id.clubTitleView)
        TextView clubTitleView;
        @InjectView(R.id.clubCity)
        TextView clubCity;
        @InjectView(R.id.clubNum)
        TextView clubNum;
        @InjectView(R.id.clubId)
        TextView clubId;
        @InjectView(R.id.carPlaceInfo)
        LinearLayout carPlaceInfo;
        @InjectView(R.id.clubCupView)
        TextView clubCupView;
        @InjectView(R.id.layoutCup)
        LinearLayout layoutCup;
        @InjectView(R.id.clubCityName)
        TextView clubCityName;
        @InjectView(R.id.clubRankNum)
        TextView clubRankNum;
        @InjectView(R.id.layoutClubRank)
        LinearLayout layoutClubRank;
        @InjectView(R.id.clubEventCount)
        TextView clubEventCount;
        @InjectView(R.id.layoutEventCount)
        LinearLayout layoutEventCount;
        @InjectView(R.id.clubDistanceCount)
        TextView clubDistanceCount;
        @InjectView(R.id.layoutSportCount)
        LinearLayout layoutSportCount;
        @InjectView(R.id.clubQRCode)
        ImageView clubQRCode;
        @InjectView(R.id.clubDesc)
        TextView clubDesc;
        @InjectView(R.id.club_medal_container)
        ViewGroup clubMedals;

        /**
         * Fills every annotated field at construction, so the holder's fields are usable right
         * after new returns.
         */
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }


    /**
     * Receives the finished card from shareClubBitmap; it is called from the image loader's
     * completion callback.
     */
    public interface ShareCallback {
        void onBitmapReady(Bitmap bitmap);
    }

}
