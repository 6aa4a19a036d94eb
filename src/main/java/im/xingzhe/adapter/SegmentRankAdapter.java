/*
 * Backs a ranking list of segment results built on BaseListAdapter. Each row shows a podium image
 * or a rank number, plus the rider's avatar, name, medals and duration. In compare mode every row
 * also shows a checkbox, and the selected results are kept in a map keyed by workout id, limited
 * in the rows to five. Each checkbox tap redraws the list and reports the whole map to the
 * TrackSegmentListener. getView also asks the inherited listener to load more when the last rows
 * come into view.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.TimeFormatter;
import im.xingzhe.view.UserAvatarView;

import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * 计时赢代码的adapter
 */
public class SegmentRankAdapter extends BaseListAdapter<TrackSegment> {
    /**
     * While false, the checkboxes are hidden and getView does not touch selection state.
     */
    private boolean compareMode = false;
    /**
     * Images for ranks one to three, indexed by positions 0 to 2.
     */
    private final int[] rankBands = {R.drawable.segment_ranking_champion,
            R.drawable.segment_ranking_secondplace, R.drawable.segment_ranking_thirdplace};

    private TrackSegmentListener compareListener;
    /**
     * A Hashtable, so null keys or values throw. getCompareSelection returns it live, and it is
     * passed as is to the listener.
     */
    private Map<Long,TrackSegment> compareSelection;

    public SegmentRankAdapter(Context context, List<TrackSegment> items) {
        super(context, items);
        if(compareSelection==null){
            compareSelection = new Hashtable<>();
        }
    }

    public Map<Long,TrackSegment> getCompareSelection(){
        return compareSelection;
    }

    /**
     * clear drops the loaded items but not the selection. Selections are only ever added here, so
     * an entry absent from selectSegment stays selected.
     */
    public void updateSegments(List<TrackSegment> loadedItems, Map<Long,TrackSegment> selectSegment,boolean clear) {
        if(clear) this.items.clear();
        this.items.addAll(loadedItems);
        compareSelection.putAll(selectSegment);
        notifyDataSetChanged();
    }

    /**
     * 给segment打标签
     */
    public void addCompareSelections(Map<Long,TrackSegment> selection){
       compareSelection.putAll(selection);
        notifyDataSetChanged();
    }

    public void setCompareListener(TrackSegmentListener listener){
        compareListener = listener;
    }

    public void setCompareMode(boolean compareMode) {
        this.compareMode = compareMode;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Load-more trigger: when the list is editable and no load is pending, reaching one of the
        // last two positions calls listener.refresh; with 20 items, position 18 triggers it. This
        // method sets loaded to true and never resets it.
        if (editable && !loaded && position >= items.size() - 2 && listener != null) {
            loaded = true;
            listener.refresh();
        }
        ViewHolder rowHolder;
        // Recycled rows carry their holder in the view tag.
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.item_segment_rank, parent, false);
            rowHolder = new ViewHolder(view);
            view.setTag(rowHolder);
        } else {
            rowHolder = (ViewHolder) view.getTag();
        }
        final TrackSegment segment = getItem(position);

        // Because rows are recycled, each branch sets text size and boldness again. The shown rank
        // is position + 1, so the items must already be in ranking order.
        rowHolder.rankBand.setVisibility(position < 3 ? View.VISIBLE : View.GONE);
        rowHolder.rankNum.setVisibility(position < 3 ? View.GONE : View.VISIBLE);
        if(position < 3) {
            rowHolder.rankBand.setImageResource(rankBands[position]);
            rowHolder.rankTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            rowHolder.rankTime.getPaint().setFakeBoldText(true);
        } else {
            rowHolder.rankTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            rowHolder.rankTime.getPaint().setFakeBoldText(false);
            rowHolder.rankNum.setText(String.valueOf(position + 1));
        }
        rowHolder.userAvatar.setAvatarMode(2);
        rowHolder.userAvatar.setAvatarForUrl(segment.getUserAvatar());
        rowHolder.userAvatar.setUserLevelText(segment.getLevel());
        // A non-empty pro name turns on the avatar frame and title, and makes the medals use their
        // pro style.
        boolean isPro =false;
        if(segment.getProName()!= null && !segment.getProName().isEmpty()){
            rowHolder.userAvatar.setFrameVisible(true);
            rowHolder.userAvatar.setProTitle(segment.getProName());
            isPro=true;
        }else{
            rowHolder.userAvatar.setFrameVisible(false);
            rowHolder.userAvatar.setProTitle(null);
        }
        rowHolder.userName.setText(segment.getUserName());

        if (null != segment.getMedalSmall()) {
            MedalUtils.bindPlateAndMedalsStyled(segment.getMedalSmall(),
                    rowHolder.medalContainer, segment.getPlateNum(),isPro, context, segment.getUserAvatarMedals());
        } else {
            MedalUtils.bindPlateAndMedalsStyled(null, rowHolder.medalContainer, null, isPro, context, null);
        }
        rowHolder.rankTime.setText(TimeFormatter.format(segment.getDuration(), 2));

        // Final copy so the click listener can reach the holder.
        final ViewHolder rowHolder1 = rowHolder;
        rowHolder1.compareChoose.setVisibility(compareMode ? View.VISIBLE : View.GONE);
        if(compareMode){
            // A row is checked only when the map holds an entry for its workout id whose own
            // workout id matches.
            if(compareSelection.get(segment.getWorkoutId())!= null && compareSelection.get(segment.getWorkoutId()).getWorkoutId() == segment.getWorkoutId()){
                rowHolder.compareChoose.setChecked(true);
            }else{
                rowHolder.compareChoose.setChecked(false);
            }

            // Once five results are picked, unchecked boxes are disabled so no sixth can be added.
            // Checked boxes stay enabled so they can be cleared.
            if(compareSelection.size() >= 5 && !rowHolder.compareChoose.isChecked()){
                rowHolder.compareChoose.setEnabled(false);
            }else{
                rowHolder.compareChoose.setEnabled(true);
            }

            rowHolder.compareChoose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The checkbox has already toggled when onClick runs, so isChecked gives the
                    // new state. The full redraw then applies the five-item limit to every row
                    // again.
                    if (rowHolder1.compareChoose.isChecked()) {
                        compareSelection.put(segment.getWorkoutId(),segment);
                    }else {
                        compareSelection.remove(segment.getWorkoutId());
                    }
                    notifyDataSetChanged();
                    if(compareListener != null ){
                        compareListener.onSegmentsLoaded(compareSelection);
                    }
                }
            });
        }
        return view;
    }


    /**
     * Row views are bound by ButterKnife in the constructor, and the holder is stored in the row
     * view's tag.
     */
    class ViewHolder {
        @InjectView(R.id.item_segment_rank_band)
        ImageView rankBand;
        @InjectView(R.id.item_segment_rank_num)
        TextView rankNum;
        @InjectView(R.id.item_segment_rank_avatar)
        UserAvatarView userAvatar;
        @InjectView(R.id.item_segment_rank_user_name)
        TextView userName;
        @InjectView(R.id.item_segment_rank_time)
        TextView rankTime;
        @InjectView(R.id.medal_container_layout)
        LinearLayout medalContainer;
        @InjectView(R.id.compareChoose)
        CheckBox compareChoose;

        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
