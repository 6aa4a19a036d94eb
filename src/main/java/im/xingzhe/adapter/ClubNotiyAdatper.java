/*
 * Shows club notifications in a RecyclerView, one row per ClubNotify, with the sending member's
 * avatar, name, gender, age and distance plus an accept button. updateData either replaces or
 * extends the items list and sends the matching change notice. onCreateViewHolder inflates a row
 * and hands it the listener that is set at that moment. onBindViewHolder passes the item at the
 * position to the holder's bind, which looks up the user, fills the views and wires clicks back to
 * ClubNotifyListener according to the notification's status. setListener must run before holders
 * are created, because each holder keeps the listener it was built with.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.model.json.club.ClubNotify;
import im.xingzhe.util.AppUtils;
import im.xingzhe.view.UserAvatarView;

import java.util.List;

public class ClubNotiyAdatper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * This is the same List object the constructor received, so updateData's clear and addAll also
     * change the caller's list.
     */
    private List<ClubNotify> items;
    private ClubNotifyListener listener;

    public ClubNotiyAdatper(Context context, List<ClubNotify> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(ClubNotifyListener listener) {
        this.listener = listener;
    }

    /**
     * A null or empty list is ignored, so a refresh that returns nothing keeps the rows already
     * shown.
     */
    public void updateData(List<ClubNotify> list, boolean refresh) {
        if (list == null || list.isEmpty()) {
            return;
        }

        if (refresh) {
            items.clear();
            items.addAll(list);
            notifyDataSetChanged();
        } else {
            // pos must be read before addAll. Example: with 20 items and 10 new ones, pos is 20,
            // and rows 20 to 29 are announced as inserted.
            int pos = items.size();
            items.addAll(list);
            notifyItemRangeInserted(pos, list.size());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup, i);
    }

    /**
     * Every row uses apply_member_item whatever view type i is. Passing attachToRoot false lets
     * RecyclerView add the view to the parent itself.
     */
    public ClubNotifyViewHolder createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(context).inflate(R.layout.apply_member_item, viewGroup, false);
        // The listener is captured now, so a later setListener call does not reach holders that
        // already exist.
        return new ClubNotifyViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ClubNotify notify = getItem(i);
        ClubNotifyViewHolder viewHolder = (ClubNotifyViewHolder)holder;
        // getItem returns null only when items is null, and in that case the row keeps whatever it
        // showed before.
        if (notify == null) {
            return;
        }

        viewHolder.bind(notify);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of failing.
        return items == null ? 0 : items.size();
    }

    private ClubNotify getItem(int position) {
        return items == null ? null : items.get(position);
    }

    /**
     * Callbacks raised by the holders; onItemLongClick also receives the long-pressed view as
     * anchor.
     */
    public interface ClubNotifyListener {
        void onItemClick(ClubNotify clubNotify);

        void onItemLongClick(ClubNotify clubNotify, View anchor);

        void onAcceptClick(ClubNotify clubNotify);
    }

    /**
     * Holds the views of one row and the notification last bound to it. The click listeners read
     * notify when a click happens, so they act on the current item even after the holder is
     * rebound.
     */
    public static class ClubNotifyViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.userAvatar)
        UserAvatarView userAvatarView;
        @InjectView(R.id.nameView)
        TextView nameView;
        @InjectView(R.id.genderView)
        ImageView genderView;
        @InjectView(R.id.ageView)
        TextView ageView;
        @InjectView(R.id.genderContainer)
        LinearLayout genderContainer;
        @InjectView(R.id.distanceView)
        TextView distanceView;
        @InjectView(R.id.dataContainer)
        LinearLayout dataContainer;
        @InjectView(R.id.acceptBtn)
        Button acceptBtn;
        @InjectView(R.id.rejectBtn)
        Button rejectBtn;

        private ClubNotifyListener listener;
        private ClubNotify notify;

        ClubNotifyViewHolder(View itemView, ClubNotifyListener listener) {
            super(itemView);
            // Fills the @InjectView fields from itemView; they stay null until this call runs.
            ButterKnife.inject(this, itemView);
            this.listener = listener;
        }

        public void bind(ClubNotify notify) {
            this.notify = notify;
            // The user is looked up by id on every bind and used without a null check, so a user
            // record must exist for each notification.
            ServerUser user = ServerUser.getByUserId(notify.getServerUerId());
            nameView.setText(user.getName());
            // getValidDistance is divided by 1000.0 before formatting, and " km" is appended. For
            // example, 2500 becomes 2.5 before it reaches formatMeters.
            distanceView.setText(AppUtils.formatMeters(user.getValidDistance() / 1000.0) + " km");
            userAvatarView.setAvatarMode(2);
            userAvatarView.setAvatarForUrl(user.getPhotoUrl());
            AppUtils.setGenderIcon(user.getGender(), genderContainer, genderView);
            // An age of zero or below shows empty text; that branch also clears the age left in a
            // recycled row.
            if (user.getAge() > 0) {
                ageView.setText(user.getAge() + "");
            } else {
                ageView.setText("");
            }
            // A new listener replaces the old one on each bind, and a tap on the data area reports
            // the notification bound at the time of the tap.
            dataContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(ClubNotifyViewHolder.this.notify);
                }
            });
            // Status 1 shows the accepted label and status 3 the rejected label, both on a
            // disabled button with long press off. Status 0 enables accept and long press.
            switch (notify.getStatus()) {

                // An accept listener left from an earlier status-0 bind stays attached, but a
                // disabled button does not fire clicks.
                case 1:
                    acceptBtn.setEnabled(false);
                    acceptBtn.setTextColor(Color.WHITE);
                    acceptBtn.setText(R.string.club_notify_accepted);
                    dataContainer.setLongClickable(false);
                    break;
                case 3:
                    acceptBtn.setEnabled(false);
                    acceptBtn.setTextColor(Color.WHITE);
                    acceptBtn.setText(R.string.club_notify_rejected);
                    dataContainer.setLongClickable(false);
                    break;
                case 0:
                    acceptBtn.setEnabled(true);
                    acceptBtn.setText(R.string.club_notify_accept);
                    acceptBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onAcceptClick(ClubNotifyViewHolder.this.notify);
                        }
                    });
                    // Long press is switched back on here because the status 1 and 3 branches
                    // switch it off on recycled rows.
                    dataContainer.setLongClickable(true);
                    dataContainer.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            listener.onItemLongClick(ClubNotifyViewHolder.this.notify, v);
                            // Returning true consumes the long press, so no click is performed
                            // after it.
                            return true;
                        }
                    });
                    break;
                // Any other status changes neither the button nor long press, so both keep
                // whatever the previous bind left.
                default:
                    break;
            }
        }
    }
}
