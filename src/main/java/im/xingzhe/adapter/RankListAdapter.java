/*
 * Shows a grid of ranking entries, each with an icon chosen by area type, a title and an optional
 * rank number. The adapter keeps the list passed to setRankList by reference. getCount, getItem
 * and getView all read that list directly.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.RankTypeBean;
import im.xingzhe.view.FontTextView;

import java.util.ArrayList;
import java.util.List;

public class RankListAdapter extends BaseAdapter {
    private Context context;

    private List<RankTypeBean> rankList = new ArrayList<>();

    private int rankType;

    public RankListAdapter(Context context, int rankType) {
        this.context = context;
        this.rankType = rankType;
    }

    /**
     * When a different list is passed, the list held so far is emptied before the new reference is
     * stored; passing the same list keeps its contents.
     */
    public void setRankList(List<RankTypeBean> rankList) {
        if (this.rankList != rankList) {
            this.rankList.clear();
        }
        this.rankList = rankList;
    }

    public void setRankType(int rankType) {
        this.rankType = rankType;
    }

    @Override
    public int getCount() {
        return rankList.size();
    }

    @Override
    public Object getItem(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHodler;
        if (convertView == null) {
            // A new row stores its holder as the tag and a recycled row reuses it, so every view
            // below is set again on both paths.
            convertView = View.inflate(context, R.layout.ranking_gridview_adapter, null);
            viewHodler = new ViewHolder(convertView);
            convertView.setTag(viewHodler);
        } else {
            viewHodler = (ViewHolder) convertView.getTag();
        }

        RankTypeBean rankTypeBean = rankList.get(position);
        // A rank of -1 hides the number; any other value is shown, so rank 7 displays as "7".
        // Visibility is set in both branches because a recycled row keeps its last state.
        if (rankTypeBean.getRank() == -1) {
            viewHodler.rankValue.setVisibility(View.GONE);
        } else {
            viewHodler.rankValue.setVisibility(View.VISIBLE);
            viewHodler.rankValue.setText(String.valueOf(rankTypeBean.getRank()));
        }
        // Area type 3 picks the area icon; any other value, 0 included, gets the country icon.
        viewHodler.rankIcon.setImageDrawable(rankTypeBean.getAreaType() == 3 ? context.getResources().getDrawable(R.drawable.area_rank_icon) : context.getResources().getDrawable(R.drawable.country_rank_icon));
        viewHodler.rankAddress.setText(rankTypeBean.getTitle());

        return convertView;
    }

    class ViewHolder {
        @InjectView(R.id.rankIcon)
        ImageView rankIcon;
        @InjectView(R.id.rankAddress)
        TextView rankAddress;
        @InjectView(R.id.rankValue)
        FontTextView rankValue;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }

}
