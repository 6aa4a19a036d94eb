/*
 * Turns the fields of one Lushu into the strings, drawables, colors and flags that a detail view
 * binds to. setLushu swaps in a new record and calls notifyChange, so every bound getter reads it
 * again; no getter caches a result. Ownership checks compare the Lushu's user id with the user id
 * held in AppSettings. Resources come from the context given at construction, except for the
 * current user, which is read from the App singleton.
 */
package im.xingzhe.viewmodel.lushu;

import android.content.Context;
import android.databinding.BaseObservable;
import android.databinding.Bindable;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.Lushu;
import im.xingzhe.model.database.User;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.util.text.TextSpanUtils;

import java.text.MessageFormat;

public class LushuInfoViewModel extends BaseObservable {

    private Lushu lushu;
    private Context context;

    public LushuInfoViewModel(Lushu lushu, Context context) {
        this.lushu = lushu;
        this.context = context;
    }

    public void setLushu(Lushu lushu) {
        this.lushu = lushu;
        this.notifyChange();
    }

    @Bindable
    public Drawable getIconDrawable() {
        Drawable drawable;
        // Sport codes not listed, such as 3, use the cycling icon; where default sits in the
        // switch has no effect on this.
        switch (lushu.getSport()) {
            default:
                drawable = context.getResources().getDrawable(R.drawable.history_type_cycling);
                break;
            case 2:
                drawable = context.getResources().getDrawable(R.drawable.history_type_running);
                break;
            case 6:
                drawable = context.getResources().getDrawable(R.drawable.history_type_skiing);
                break;
            case 1:
                drawable = context.getResources().getDrawable(R.drawable.history_type_walking);
                break;
            case 5:
                drawable = context.getResources().getDrawable(R.drawable.history_type_swimming);
                break;
            case 8:
                drawable = context.getResources().getDrawable(R.drawable.history_type_training);
                break;
            case 0:
                drawable = context.getResources().getDrawable(R.drawable.history_type_other);
                break;
        }
        return drawable;
    }

    @Bindable
    public String getTitle() {
        return lushu.getTitle() == null ? "" : lushu.getTitle();
    }

    @Bindable
    public boolean hasServerId() {
        // Only a positive server id counts, although getServerIdText still prints # with whatever
        // id is stored, for example #0.
        return lushu.getServerId() > 0;
    }

    @Bindable
    public String getServerIdText() {
        return "#" + lushu.getServerId();
    }

    @Bindable
    public String getDistanceText() {
        return context.getString(R.string.str_fm_unit_km_with_space, AppUtils.formatDistance(lushu.getDistance()));
    }

    @Bindable
    public String getElevationText() {
        // The gain is truncated to an int before its absolute value is taken, so -12.7 shows as
        // 12.
        return context.getString(R.string.str_fm_unit_m_with_space, String.valueOf(Math.abs((int) (lushu.getElevationGain()))));
    }

    @Bindable
    public String getAvgGradeText() {
        // MessageFormat applies the default locale's number format, so large values get grouping
        // separators; for example, 1234.5 becomes 1,234.5 % in an English locale.
        return MessageFormat.format("{0} %", lushu.getAvgGrade());
    }

    @Bindable
    public String getAltitudeRangeText() {
        // The range is rounded, so a maximum of 350.6 and a minimum of 120.2 give 230.
        return context.getString(R.string.str_fm_unit_m_with_space,
                String.valueOf(Math.round(lushu.getMaxAltitude() - lushu.getMinAltitude())));
    }

    @Bindable
    public String getThumbnailUrl() {

        if (lushu.getStyle() == 0) {
            String thumbImage = lushu.getImageUrl();
            if (!TextSpanUtils.isEmptyOrNull(thumbImage) && !thumbImage.contains("!") && !thumbImage.contains("file://")) {
                thumbImage += "!lushuThumb";
            }
            return thumbImage;
        } else {
            return lushu.getThumbnail();
        }
    }

    @Bindable
    public String getSlopeThumbnailUrl() {
        if (lushu.getStyle() == 0) {
            // For style 0 the slope image URL is built from the server id with a resize parameter;
            // every other style uses the stored slope thumbnail.
            return "https://slope.example/slope-images/"
                        + lushu.getServerId() + ".png?x-oss-process=image/resize,p_66";
        } else {
            return lushu.getSlopeThumbnail();
        }
    }

    @Bindable
    public boolean hasThreedLushu() {
        return !TextSpanUtils.isEmptyOrNull(lushu.getThreedLushu());
    }

    @Bindable
    public String getUsernameText() {

        // An owner id of zero or less gives an empty name before any ownership check is made.
        if (lushu.getUserId() <= 0) {
            return "";
        }

        if (lushu.getUserId() == AppSettings.getInstance().getUserId()) {
            // For the signed-in user's own Lushu, the current profile name takes precedence over
            // the stored name; the stored name is used when no current user is loaded.
            User currentUser = App.getInstance().getCurrentUser();
            if(currentUser == null) {
                return lushu.getUsername();
            } else {
                return currentUser.getName();
            }
        } else {
            return lushu.getUsername();
        }
    }

    @Bindable
    public int getUsernameColor() {

        // The signed-in user's own Lushu is shown in red; all others use the detail username
        // color.
        if (lushu.getUserId() == AppSettings.getInstance().getUserId()) {
            return Color.RED;
        } else {
            return context.getResources().getColor(R.color.detail_text_username);
        }
    }

    @Bindable
    public boolean isNotOwner() {
        return lushu.getUserId() != AppSettings.getInstance().getUserId();
    }

    @Bindable
    public String getDescriptionText() {
        // An empty description is replaced by a placeholder string.
        if (TextSpanUtils.isEmptyOrNull(lushu.getDescription())) {
            return context.getString(R.string.lushu_info_no_desc);
        }
        return lushu.getDescription();
    }

    @Bindable
    public boolean hasTrackSegment() {
        return lushu.getTrackSegment() != null;
    }

    @Bindable
    public String getTrackUserName() {
        if (lushu.getTrackSegment() != null) {
            return lushu.getTrackSegment().getUserName();
        }

        return "";
    }

    @Bindable
    public String getTrackDurationText() {
        if (lushu.getTrackSegment() != null) {
            // The track getters return empty strings when there is no segment, so bindings get
            // text rather than null.
            return TimeFormatter.format(lushu.getTrackSegment().getDuration(), 2);
        }

        return "";
    }

    @Bindable
    public String getCommentCountText() {
        return context.getString(R.string.lushu_info_label_comment_num, String.valueOf(lushu.getCommentCount()));
    }

    @Bindable
    public boolean hasComments() {
        // hasComments and hasNoComments are exact complements, so any nonzero count, negative
        // included, counts as having comments.
        return lushu.getCommentCount() != 0;
    }

    @Bindable
    public boolean hasNoComments() {
        return lushu.getCommentCount() == 0;
    }
}
