/*
 * Shows career record entries in a RecyclerView, each one an icon, a title and a value. The record
 * list and the Context come in through the constructor and are used as given. The same Context
 * serves both for inflating rows and for Glide image loads. onCreateViewHolder and
 * onBindViewHolder delegate to the public createItemHolder and bindItem.
 */
package im.xingzhe.mvp.view.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import im.xingzhe.R;
import im.xingzhe.model.json.SportFinishBean;

import java.util.List;

public class SportCareerRecordAdapter extends RecyclerView.Adapter {

    List<SportFinishBean.CareerRecordsBean> records;
    Context context;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindItem((ViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    /**
     * records must be non-null, since getItemCount calls size on it.
     */
    public SportCareerRecordAdapter(List<SportFinishBean.CareerRecordsBean> records, Context context) {
        this.records = records;
        this.context = context;
    }

    @NonNull
    public SportCareerRecordAdapter.ViewHolder createItemHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored Context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.include_sport_finish_segment, parent, false);
        return new ViewHolder(view);
    }

    public void bindItem(@NonNull final SportCareerRecordAdapter.ViewHolder holder, int position) {
        SportFinishBean.CareerRecordsBean recordsBean = records.get(position);
        // Glide shows the career placeholder drawable until the record's icon has loaded into the
        // image view.
        Glide.with(context).load(recordsBean.getIcon())
                .apply(new RequestOptions().placeholder(R.drawable.ic_sport_finish_career))
                .into(holder.mIvIcon);
        holder.mTvName.setText(recordsBean.getTitle());
        holder.mTvValue.setText(recordsBean.getValue());
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.iv_icon)
        ImageView mIvIcon;
        @InjectView(R.id.tv_name)
        TextView mTvName;
        @InjectView(R.id.tv_value)
        TextView mTvValue;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

}
