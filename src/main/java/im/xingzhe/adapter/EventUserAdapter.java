/*
 * Lists the members of an event, one row per ServerUser. getView reuses or inflates a row holder.
 * It then fills the name, the distance in km, a captain mark for the user whose id equals
 * captainId, the avatar, level and medals, and, when showContact is set, a tappable phone number.
 * The captain's row shows captainPhone instead of the user's own phone.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

public class EventUserAdapter extends BaseAdapter {

    /**
     * Must not be null, because getCount and getItem read it directly.
     */
    private List<ServerUser> users;
    private boolean showContact;
    private String captainPhone;
    private long captainId;
    /**
     * Used for medal binding. Row inflation uses the parent's context instead.
     */
    private Context context;

    public EventUserAdapter(List<ServerUser> users, long captainId, String captainPhone, boolean showContact, Context context) {
        this.users = users;
        this.captainId = captainId;
        this.captainPhone = captainPhone;
        this.showContact = showContact;
        this.context = context;
    }

    @Override
    public Object getItem(int i) {
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.member_item, viewGroup, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        ServerUser user = users.get(position);
        holder.nameView.setText(user.getName());
        // getValidDistance is divided by 1000.0 before formatting, so it is taken as meters:
        // 12,345 is passed on as 12.345 and gets a "km" suffix.
        String distance = AppUtils.formatMeters(user.getValidDistance() / 1000.0) + "km";
        holder.distanceView.setText(distance);
        holder.distanceIcon.setImageResource(R.drawable.distance_green);
        holder.captainView.setVisibility(captainId == user.getUserId() ? View.VISIBLE : View.GONE);
        // Ranking is hidden on every row. scoreView is bound but never written here.
        holder.rankingView.setVisibility(View.GONE);

        String photoUrl = user.getPhotoUrl();

        holder.userAvatar.setAvatarMode(2);
        holder.userAvatar.setAvatarForUrl(photoUrl);
        holder.userAvatar.setUserLevelText(user.getLevel());
        MedalUtils.bindPlateAndMedals(user.getMedalSmall(), holder.medalContainerLayout, user.getPlateNum(), context, user.getUserAvatarMedals());

        // showContact is set only in the constructor, so every row takes the same branch. When it
        // is false, the contact layout keeps its inflated visibility.
        if(showContact) {
            holder.contactLayout.setVisibility(View.VISIBLE);
            String phone = user.getPhone();
            if(captainId == user.getUserId()) {
                phone = captainPhone;
            }
            // A tel: URLSpan together with LinkMovementMethod makes the number tappable as a phone
            // link. The null branch clears any number left over from a recycled row.
            if(phone != null) {
                SpannableString phoneSpan = new SpannableString(phone);
                phoneSpan.setSpan(new URLSpan("tel:"+phone), 0, phone.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.contactView.setText(phoneSpan);
                holder.contactView.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                holder.contactView.setText(null);
            }
        }
        return convertView;
    }

    /**
     * Static, so a holder keeps no reference to the adapter.
     */
    static class ViewHolder {
        @InjectView(R.id.user_avatar)
        UserAvatarView userAvatar;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainerLayout;
        @InjectView(R.id.captainView)
        ImageView captainView;
        @InjectView(R.id.distanceIcon)
        ImageView distanceIcon;
        @InjectView(R.id.distanceView)
        TextView distanceView;
        @InjectView(R.id.scoreView)
        TextView scoreView;
        @InjectView(R.id.contactView)
        TextView contactView;
        @InjectView(R.id.contactLayout)
        LinearLayout contactLayout;
        @InjectView(R.id.rankingView)
        TextView rankingView;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
