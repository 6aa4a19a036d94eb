/*
 * Shows sport rewards in a RecyclerView, each with a picture, a title and one button whose look
 * and action depend on the reward's state. For a reward not yet received, the button reports its
 * position to OnRewardClickListener. For a received reward with a link, the button opens that link
 * as a web page. For a received reward without a link, the button is grey and disabled. The list
 * and Context come from the constructor. The listener can be set at any time, since it is read
 * only when a button is tapped.
 */
package im.xingzhe.mvp.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;

import im.xingzhe.R;
import im.xingzhe.chat.jump.IntentJumper;
import im.xingzhe.model.json.SportFinishBean;

import java.util.List;

public class SportRewardAdapter extends RecyclerView.Adapter {

    List<SportFinishBean.RewardBean> rewards;
    Context context;

    /**
     * May be null, in which case taps on an unreceived reward do nothing.
     */
    private OnRewardClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((SportRewardAdapter.ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public void setListener(OnRewardClickListener listener) {
        this.listener = listener;
    }

    public SportRewardAdapter(List<SportFinishBean.RewardBean> rewards, Context context) {
        this.rewards = rewards;
        this.context = context;
    }

    @NonNull
    public SportRewardAdapter.ViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_sport_finish_reward, parent, false);
        return new SportRewardAdapter.ViewHolder(view);
    }

    public void bindItem(@NonNull final SportRewardAdapter.ViewHolder holder, final int position) {
        final SportFinishBean.RewardBean reward = rewards.get(position);
        holder.mTvRewardTitle.setText(reward.getReward_value_detail().getTitle());
        // Every branch sets the background, text color, text and enabled state, so a recycled
        // button does not keep the look of its previous row.
        if (reward.isReceived()) {
            // getLink must be non-null because isEmpty is called on it. An empty link marks a
            // received reward that has nothing to open.
            if (reward.getReward_value_detail().getLink().isEmpty()) {
                holder.mBtnReceive.setBackgroundResource(R.drawable.shape_radius_ccc_1px);
                holder.mBtnReceive.setTextColor(context.getResources().getColor(R.color.grey_cccccc));
                holder.mBtnReceive.setText(R.string.received_reward);
                holder.mBtnReceive.setEnabled(false);
            } else {
                holder.mBtnReceive.setBackgroundResource(R.drawable.ring_10dip_no_side_red);
                holder.mBtnReceive.setTextColor(context.getResources().getColor(R.color.white));
                holder.mBtnReceive.setText(R.string.click_use);
                holder.mBtnReceive.setEnabled(true);
                holder.mBtnReceive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The link is read again from the captured reward when the button is
                        // clicked, not when the row is bound.
                        IntentJumper.openWebPage(context, reward.getReward_value_detail().getLink(), null);
                    }
                });
            }
        } else {
            holder.mBtnReceive.setBackgroundResource(R.drawable.shape_sport_reward_receive);
            holder.mBtnReceive.setTextColor(context.getResources().getColor(R.color.color_5c3a00));
            holder.mBtnReceive.setText(R.string.receive_reward);
            holder.mBtnReceive.setEnabled(true);
            holder.mBtnReceive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // position is the index captured as final at bind time and is handed to
                        // the listener unchanged.
                        listener.onRewardClick(position);
                    }
                }
            });
        }

        // The picture loads for every reward, whatever its received state. It uses the adapter's
        // Context.
        Glide.with(context).load(reward.getReward_value_detail().getPic())
                .into(holder.mIvReward);
    }

    @Override
    public int getItemCount() {
        return rewards.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.iv_reward)
        ImageView mIvReward;
        @InjectView(R.id.tv_reward_title)
        TextView mTvRewardTitle;
        @InjectView(R.id.btn_receive)
        Button mBtnReceive;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    public interface OnRewardClickListener {
        void onRewardClick(int position);
    }

}
