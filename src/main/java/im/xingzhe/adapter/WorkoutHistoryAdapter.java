/*
 * Shows workouts grouped into month sections in a RecyclerView, as one header row per section
 * followed by its workout rows, with no footers. It also lets the user pick workouts in a
 * selection mode. The base class turns row positions into section and item indices, and
 * findPosition does the reverse with its own arithmetic. Row clicks and checkbox changes both end
 * in the same toggle of selectedWorkouts, keyed by workout UUID, after a check against
 * maxSelectionCount and an optional veto from the ItemSelectionListener. Mutators edit sections
 * first and then send the matching notify call.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import im.xingzhe.R;
import im.xingzhe.lib.widget.SectionAdapter;
import im.xingzhe.model.database.Workout;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.DensityUtil2;
import im.xingzhe.util.Enums;
import im.xingzhe.util.ShareImageHelper;
import im.xingzhe.util.SportTextFormatter;
import im.xingzhe.util.SportTypeResources;
import im.xingzhe.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WorkoutHistoryAdapter extends SectionAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

    /**
     * Each entry is one section, and list order is display order. Indices into this list are the
     * section numbers passed to the bind methods.
     */
    private ArrayList<WorkoutSection> sections;

    /**
     * getSectionName indexes this by month number minus one, so the resource array needs an entry
     * for each month value used.
     */
    private String[] monthNames;

    /**
     * Maps clicked views back to adapter positions, and supplies the Context for strings, colours
     * and resources during binding.
     */
    private RecyclerView recyclerView;

    private ItemSelectionListener<Workout> listener;

    private boolean selectionMode = false;
    /**
     * Consulted only when a row is being checked. Unchecking is allowed even when the count is at
     * or above this limit.
     */
    private int maxSelectionCount;
    /**
     * Keyed by workout UUID, so a workout stays selected across rebinds and section changes.
     * Insertion order is kept, and getSelectedWorkouts returns it.
     */
    private LinkedHashMap<String, Workout> selectedWorkouts;

    public WorkoutHistoryAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        sections = new ArrayList<>();
        selectedWorkouts = new LinkedHashMap<>();
        monthNames = recyclerView.getContext().getResources().getStringArray(R.array.month_array);
    }

    @Override
    public void onClick(View v) {
        if (!selectionMode) {
            // 单选模式
            if (listener != null) {
                // The clicked view is the row root, so its adapter position counts header rows
                // too.
                int position = recyclerView.getChildAdapterPosition(v);
                // NO_POSITION means the view has no current adapter position, for example while it
                // is being removed or before the pending layout runs; such clicks are dropped.
                if (position != RecyclerView.NO_POSITION) {
                    int sectionIndex = getSectionForPosition(position);
                    int posInSection = getPositionInSection(position);
                    WorkoutSection section = sections.get(sectionIndex);
                    Workout workout = section.workouts.get(posInSection);
                    // Outside selection mode the click is only reported, always with checked
                    // false, and the return value is ignored.
                    listener.onSelectionChange(position, workout, v, false);
                }
            }
            return;
        }

        int position = recyclerView.getChildAdapterPosition(v);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int sectionIndex = getSectionForPosition(position);
        int posInSection = getPositionInSection(position);
        WorkoutSection section = sections.get(sectionIndex);
        Workout workout = section.workouts.get(posInSection);
        // The new state is the opposite of whether the UUID is already stored, so a second click
        // on a selected row unselects it.
        boolean checked = !selectedWorkouts.containsKey(workout.getUuid());
        // At the limit a new check is ignored without notice. With maxSelectionCount 3 and three
        // stored, a fourth row is not added, but clicking one of the three still removes it.
        if (checked && selectedWorkouts.size() >= maxSelectionCount) {
            return;
        }
        // With no listener the toggle always goes through. A listener returning false leaves
        // selectedWorkouts and the row untouched.
        if (listener == null || listener.onSelectionChange(position, workout, v, checked)) {
            if (checked) {
                selectedWorkouts.put(workout.getUuid(), workout);
            } else {
                selectedWorkouts.remove(workout.getUuid());
            }
            // Rebinding the row makes bindContentViewHolder set the checkbox from
            // selectedWorkouts.
            notifyItemChanged(position);
        }
    }

    public ItemSelectionListener<Workout> getListener() {
        return listener;
    }

    public void setListener(ItemSelectionListener<Workout> listener) {
        this.listener = listener;
    }


    /** 用户操作选中状态 */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The box has already changed on screen, so it is put back without entering this method
        // again.
        if (isChecked && selectedWorkouts.size() >= maxSelectionCount) {
            // 最多选择 maxSelectionCount 条轨迹
            setCheckedSilently((CheckBox) buttonView, false);
            return;
        }
        // The tag is set in bindContentViewHolder only during selection mode, so this path relies
        // on that mode.
        Workout workout = (Workout) buttonView.getTag();
        // findPosition matches with equals. A workout no longer in any section gives -1, and the
        // change is dropped while the box keeps the state the user gave it.
        int position = findPosition(workout);
        if (position < 0) {
            return;
        }
        // The row root is taken to be the checkbox's grandparent, so the item layout must keep
        // that nesting for getChildAdapterPosition to work.
        View itemView = (View) (buttonView.getParent().getParent());
        if (listener != null) {
            int positionInRecycler = recyclerView.getChildAdapterPosition(itemView);
            if (positionInRecycler == RecyclerView.NO_POSITION
                    || !listener.onSelectionChange(positionInRecycler, workout, itemView, isChecked)) {
                // On a veto or an unknown position, the box goes back to its previous state; the
                // silent setter keeps this from firing a second callback.
                setCheckedSilently((CheckBox) buttonView, !isChecked);
                return;
            }
        }
        if (isChecked) {
            selectedWorkouts.put(workout.getUuid(), workout);
        } else {
            selectedWorkouts.remove(workout.getUuid());
        }
        // Notifies the position from findPosition, not the recycler position, so both must follow
        // the same header-per-section layout.
        notifyItemChanged(position);
    }

    /**
     * With resetAll, the old rows are cleared and announced as removed first. The added rows are
     * announced as a data set change: getItemCount counts them only once a notify has rebuilt the
     * position map.
     */
    public void addSections(boolean resetAll, List<WorkoutSection> sections) {
        // Read before the list is cleared so the removed range covers every old row.
        int oldSize = getItemCount();

        if (resetAll && !this.sections.isEmpty()) {
            this.sections.clear();
            notifyItemRangeRemoved(0, oldSize);
        }

        this.sections.addAll(sections);
        notifyDataSetChanged();
    }

    public void removeItemAt(int position) {
        int sectionIndex = getSectionForPosition(position);
        int posInSection = getPositionInSection(position);
        WorkoutSection section = sections.get(sectionIndex);
        if (section != null && section.workouts.remove(posInSection) != null) {
            notifyItemRemoved(position);
            if (section.workouts.isEmpty()) {
                // delete header of this section
                sections.remove(section);
                // The header sits just above the first workout row. When the last workout goes,
                // the header is therefore at position minus one: a lone workout at row 5 is
                // removed, then its header at row 4.
                position -- ;
                notifyItemRemoved(position);
            }
        }
    }
    public void updateSection(WorkoutSection section) {
        //update totalDistance totalScore duration
        int i = 0;
        // The loop leaves i at the matching index, or at sections.size() when no month matched.
        for (; i < sections.size(); i ++) {
            WorkoutSection workoutSection = sections.get(i);
            // Sections match by month string and the loop stops at the first match, so month
            // should be unique per section.
            if (workoutSection.month.equals(section.month)) {
                workoutSection.totalScore = section.totalScore;
                workoutSection.totalDistance = section.totalDistance;
                workoutSection.duration = section.duration;
                break;
            }
        }
        if (i < sections.size()) {
            // Only the header row is rebound. If no section has that month, nothing changes and no
            // notify is sent.
            notifyItemChanged(getPositionForSection(i));
        }
    }
    public void setWorkoutAt(Workout workout, int position) {
        int sectionIndex = getSectionForPosition(position);
        int posInSection = getPositionInSection(position);
        WorkoutSection section = sections.get(sectionIndex);
        if (section != null) {
            // Replaces the workout in place without moving the row, so the section's workouts list
            // must be mutable.
            section.workouts.set(posInSection, workout);
            notifyItemChanged(position);
        }
    }

    public void updateWorkout(Workout workout) {
        // The lookup uses equals, so the passed workout must compare equal to the stored one. If
        // none does, nothing happens.
        int position = findPosition(workout);
        if (position >= 0) {
            setWorkoutAt(workout, position);
        }
    }

    public WorkoutSection getSection(int position) {
        int sectionIndex = getSectionForPosition(position);
        return sections.get(sectionIndex);
    }

    public void removeWorkoutById(long workoutId) {
        int i = 0;
        for (; i < sections.size(); i++) {
            List<Workout> workouts = sections.get(i).workouts;
            int j = 0;
            for (; j < workouts.size(); j++) {
                // Only the first workout with this id is removed; the outer loop stops as soon as
                // one is found.
                if (workoutId == workouts.get(j).getId()) {
                    break;
                }
            }
            if (j < workouts.size()) {
                workouts.remove(j);
                break;
            }
        }

        // i equals sections.size() when no workout matched, so no section is removed in that case.
        if (i < sections.size() && sections.get(i).workouts.isEmpty()) {
            sections.remove(i);
        }

        // The whole list is rebound, even when nothing was removed.
        notifyDataSetChanged();
    }

    public void clear() {
        if (!sections.isEmpty()) {
            // The count is taken before clearing. An already empty adapter sends no notify.
            int size = getItemCount();
            sections.clear();
            notifyItemRangeRemoved(0, size);
        }
    }

    public int findPositionByServerId(Workout workout) {
        // Matches on getServerId equality instead of equals; the first match in display order
        // wins.
        return findPosition(workout, true);
    }

    private int findPosition(Workout workout) {
        return findPosition(workout, false);
    }

    private int findPosition(Workout workout, boolean byServerId) {
        if (workout == null) {
            return -1;
        }
        int i = 0;
        int j = 0;
        int positionInSection = 0;
        // After these loops, i is the matching section and j the matching item. When nothing
        // matched, i equals sections.size().
        for (; i < sections.size(); i++) {
            List<Workout> workouts = sections.get(i).workouts;

            for (j = 0; j < workouts.size(); j++) {
                if(byServerId) {
                    if (workout.getServerId() == workouts.get(j).getServerId()) {
                        break;
                    }
                } else {
                    if (workout.equals(workouts.get(j))) {
                        break;
                    }
                }

            }

            if (j < workouts.size()) {
                break;
            }
        }

        if (i < sections.size()) {
            positionInSection = 0;
            // j 已不等于 sections[position].getCountInSection()，因此需要重新计算
            for (int k = 0; k < i; k++) {
                positionInSection += getCountInSection(k) + 1;
            }

            // Each earlier section adds its items plus one header row, and the final +1 skips this
            // section's header. With sections of 3 and 2 workouts and a match at j=1 in section 1:
            // 3+1=4, then 4+1+1=6. The rows are 0 header, 1–3 items, 4 header, 5–6 items.
            return positionInSection + j + 1;
        }

        return -1;
    }

    public ArrayList<WorkoutSection> getSections() {
        return sections;
    }

    @Override
    protected void bindItem(RecyclerView.ViewHolder viewHolder, int section, int item) {
        bindContentViewHolder((ContentViewHolder) viewHolder, section, item);
    }

    @Override
    protected void bindHeader(RecyclerView.ViewHolder viewHolder, int section) {
        bindHeaderViewHolder((HeaderViewHolder) viewHolder, section);
    }

    @Override
    protected RecyclerView.ViewHolder createFooter(ViewGroup parent, int viewType) {
        // No footer holder is built, since hasFooter returns false for every section.
        return null;
    }

    @Override
    protected void bindFooter(RecyclerView.ViewHolder viewHolder, int section) {

    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createContentViewHolder(parent, viewType);
    }

    @Override
    public int getSectionCount() {
        return sections == null ? 0 : sections.size();
    }

    @Override
    protected int getCountInSection(int section) {
        // The section must be a valid index into sections.
        return sections == null ? 0 : sections.get(section).workouts.size();
    }

    @Override
    protected boolean hasFooter(int section) {
        return false;
    }

    @Override
    protected HeaderViewHolder createHeaderViewHolder(ViewGroup parent, int viewType) {
        // Header holders get no listeners, so only workout rows react to clicks.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_list_header, parent, false);
        return new HeaderViewHolder(view);
    }

    protected ContentViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history_list_content, parent, false);
        // Every content row and its checkbox use this adapter as listener, which routes events to
        // onClick and onCheckedChanged.
        view.setOnClickListener(this);
        ContentViewHolder holder = new ContentViewHolder(view);
        holder.checkBox.setOnCheckedChangeListener(this);
        return holder;
    }

    protected void bindHeaderViewHolder(HeaderViewHolder holder, int section) {
        // A section index out of range leaves the holder as it was instead of throwing.
        if (section >= 0 && section < sections.size()) {
            WorkoutSection info = sections.get(section);

            // The stored month string is inserted into the history_month_total text as is.
            holder.monthText.setText(recyclerView.getContext().getString(R.string.history_month_total, info.month));

            // 里程
            holder.distanceText.setText(AppUtils.formatDistance((double) info.totalDistance));
            // 时长
            holder.durationText.setText(TimeFormatter.formatDuration(info.duration * 1000L, 2));
            // 总次数
            holder.countText.setText(String.valueOf(info.workouts.size()));
            // 当月燃脂
            holder.scoreText.setText(String.valueOf(Math.round(info.totalScore)));
            holder.itemView.postInvalidate();
        }
    }

    protected void bindContentViewHolder(ContentViewHolder holder, int section, int item) {
        Workout workout = sections.get(section).workouts.get(item);
        // Sport code 8 uses a fixed local image instead of loading a map thumbnail.
        if(workout.getSport() == 8) {
            holder.thumbnail.setImageResource(R.drawable.history_list_thumb_training);
        }else {
            String thumbPath = workout.getThumbnail()+ "!workoutThumb";
            long uploadTime = workout.getUploadTime();
            // 1000*60*5 is 300000 ms, five minutes. A workout uploaded within that window gets the
            // current time in its query, so each bind builds a new URL that Glide cannot match to
            // a cached image. After that, the end time plus the upload status keep the URL stable
            // until the status changes.
            if(workout.getUploadStatus() == Enums.UploadStatus.Uploaded && (System.currentTimeMillis() - uploadTime) <= 1000 * 60 * 5){

                thumbPath = thumbPath+ "?upload_time=" + System.currentTimeMillis() + workout.getUploadStatus().toString();
            }else{
                thumbPath = thumbPath+ "?upload_time=" + workout.getEndTime()+ workout.getUploadStatus().toString();
            }
            Glide.with(holder.itemView.getContext())
                    .load(thumbPath)
                    .apply(new com.bumptech.glide.request.RequestOptions()
                            .placeholder(R.drawable.img_map_thumb)
                            .error(R.drawable.img_map_thumb)
                            .transform(new RoundedCorners(DensityUtil2.dp2px(8.0F))))
                    .into(holder.thumbnail);
        }

        // sport icon
        int resId = SportTypeResources.getSportIcon(workout.getSport());
        holder.sportIcon.setImageResource(resId);

        // 标题
        if(TextUtils.isEmpty(workout.getTitle())){
            holder.titleText.setText(SportTextFormatter.getDefaultTitle(recyclerView.getContext(), workout));
        }else{
            holder.titleText.setText(workout.getTitle());
        }
        // The title colour is set on every bind because holders are recycled and may carry another
        // row's state.
        holder.titleText.setTextColor(recyclerView.getResources().getColor(R.color.history_item_date_text_color));

        if(workout.getUploadStatus() == Enums.UploadStatus.Uploaded){
            holder.syncIcon.setVisibility(View.GONE);
        }else{
            holder.syncIcon.setVisibility(View.VISIBLE);
        }

        //里程
        String distance = AppUtils.formatDistance(workout.getDistance());
        holder.distanceText.setText(distance);

        // 燃脂
        Context context = recyclerView.getContext();
        // Category 1 swaps the score and its unit for the merge icon.
        if (workout.getCategory() == 1) {
            holder.mergeProIcon.setVisibility(View.VISIBLE);
            holder.scoreText.setVisibility(View.GONE);
            holder.scoreUnitText.setVisibility(View.GONE);
        } else {
            holder.mergeProIcon.setVisibility(View.GONE);
            holder.scoreText.setVisibility(View.VISIBLE);
            holder.scoreUnitText.setVisibility(View.VISIBLE);

            String unit;
            int color;
            // A positive server id shows the credits, rounded, in orange. Otherwise the score text
            // is blanked and the unit view carries the not-uploaded label in grey.
            if (workout.getServerId() > 0L) {
                unit = context.getString(R.string.hot_value);
                holder.scoreText.setText(String.valueOf(Math.round(workout.getCredits())));
                color = context.getResources().getColor(R.color.global_orange_color);
            } else {
                holder.scoreText.setText("");
                unit = context.getString(R.string.hot_not_upload);
                color = context.getResources().getColor(R.color.grey_999999);
            }
            // Both views get the same colour so the unit matches the number.
            holder.scoreText.setTextColor(color);
            holder.scoreUnitText.setTextColor(color);
            // unit
            holder.scoreUnitText.setText(unit);
        }

        // 评论数
        holder.commentCountText.setText(String.valueOf(workout.getCommentCount()));
        // 点赞数
        holder.likeCountText.setText(String.valueOf(workout.getLikeCount()));

        //隐私记录
        holder.hiddenIcon.setVisibility(workout.getHidden() == 1 ? View.VISIBLE : View.GONE);
        // A hidden value of 1 shows both the icon and the overlay; any other value hides both.
        holder.overlapView.setVisibility(workout.getHidden() == 1 ? View.VISIBLE : View.GONE);
        Drawable drawable = ShareImageHelper.getWorkoutIcons(context,
                workout.getCadenceSource(),
                workout.getHeartSource(),
                workout.getLocSource(),
                workout.hasMatchedSegment(),
                workout.isThreedWorkout());
        // A null drawable hides the icon view instead of showing an empty image.
        holder.cadenceIcon.setVisibility(drawable != null ? View.VISIBLE : View.GONE);
        holder.cadenceIcon.setImageDrawable(drawable);

        int contentCount = getCountInSection(section) - 1;

        // The state is set silently because recycled boxes keep this adapter as listener; a plain
        // setChecked would enter onCheckedChanged and change selectedWorkouts.
        if(selectionMode) {
            if (selectedWorkouts.get(workout.getUuid()) != null) {
                setCheckedSilently(holder.checkBox, true);
            } else {
                setCheckedSilently(holder.checkBox, false);
            }
            // Lets onCheckedChanged recover the workout bound to this box.
            holder.checkBox.setTag(workout);
            holder.checkBox.setVisibility(View.VISIBLE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }
    }

    private void setCheckedSilently(CheckBox checkBox, boolean checked) {
        // Detaches and then reattaches this adapter, so any other listener on the box is replaced.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    protected CharSequence getSectionName(int section) {
        // A month of "1" gives monthNames[0]. The month must be a decimal string from 1 up to the
        // array length, or Integer.valueOf or the array index throws.
        return sections == null ? null : monthNames[Integer.valueOf(sections.get(section).month) - 1];
    }

    @Override
    public View getGroupView(ViewGroup parent, View convertView, int section, int item) {
        HeaderViewHolder holder;
        if (convertView == null) {
            // item is passed as the view type, which createHeaderViewHolder does not use.
            holder = createHeaderViewHolder(parent, item);
            // The holder is stored as the view's tag, so later calls with that convertView reuse
            // it without new lookups.
            holder.itemView.setTag(holder);
        } else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        bindHeaderViewHolder(holder, section);

        // The line is made visible here only; bindHeaderViewHolder leaves it as it is, so ordinary
        // header rows keep the layout's own setting.
        holder.lineView.setVisibility(View.VISIBLE);

        return holder.itemView;
    }

    public boolean isSelectionMode() {
        return selectionMode;
    }
    public void setSelectionMode(boolean selectionMode, int maxCount) {
        // Existing selections are kept when the mode changes. The full notify lets each row show
        // or hide its checkbox.
        this.selectionMode = selectionMode;
        this.maxSelectionCount = maxCount;
        notifyDataSetChanged();
    }
    public ArrayList<Workout> getSelectedWorkouts() {
        // Returns a copy in selection order, so editing it does not change the adapter's
        // selection.
        return new ArrayList<>(selectedWorkouts.values());
    }
    public int getSelectedCount() {
        return selectedWorkouts.size();
    }
    public double getSelectedDistance() {
        double sum = 0;
        // Sums getDistance over the selected workouts, in whatever unit getDistance uses.
        for(Map.Entry<String, Workout> entry : selectedWorkouts.entrySet()) {
            sum += entry.getValue().getDistance();
        }
        return sum;
    }

    public interface ItemSelectionListener<T> {

        /**
         * Called when an item is checked or unchecked.
         * @param position The position of the checked item in its adapter
         * @param data The data object for which the row containing the checked item
         *             view was checked for changing.
         * @param selectionView For a normal AdapterView, this is the individual
         *                      item view that was checked. For a RecyclerView, this
         *                      will the individual ViewHolder's itemView.
         * @param checked true if the item becomes selected
         * @return true if operation success, false will cause view to revert the previous
         *         selection state
         */
        boolean onSelectionChange(int position, T data, View selectionView, boolean checked);
    }

    /**
     * One month's group. The header shows these totals as given; nothing here computes them from
     * the workouts.
     */
    public static class WorkoutSection {
        public String month;

        /**
         * The default is the shared immutable empty list. Assign a mutable list before
         * removeItemAt, setWorkoutAt or removeWorkoutById change it.
         */
        public List<Workout> workouts = Collections.EMPTY_LIST;

        public long totalDistance = 0;

        public long duration = 0;

        public double totalScore = 0.0;
    }

    class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView monthText;
        private TextView distanceText;
        private TextView durationText;
        private TextView countText;
        private TextView scoreText;
        private View lineView;

        HeaderViewHolder(View view) {
            super(view);

            monthText = (TextView) view.findViewById(R.id.item_history_header_month);
            distanceText = (TextView) view.findViewById(R.id.item_history_header_distance);
            durationText = (TextView) view.findViewById(R.id.item_history_header_duration);
            countText = (TextView) view.findViewById(R.id.item_history_header_count);
            scoreText = (TextView) view.findViewById(R.id.item_history_header_score);
            lineView = view.findViewById(R.id.item_history_header_line);
        }
    }

    class ContentViewHolder extends RecyclerView.ViewHolder {

        private View container;

        private ImageView thumbnail;
        private ImageView sportIcon;
        private TextView titleText;
        private ImageView syncIcon;
        private TextView distanceText;
        private TextView scoreText;
        private TextView scoreUnitText;
        private TextView commentCountText;
        private TextView likeCountText;
        private ImageView cadenceIcon;
        private CheckBox checkBox;
        private ImageView hiddenIcon;
        private View overlapView;

        private ImageView mergeProIcon;

        /**
         * Views are looked up once here, so binding does not repeat findViewById for each row.
         */
        ContentViewHolder(View view) {
            super(view);

            sportIcon = (ImageView) view.findViewById(R.id.item_history_content_sport);
            thumbnail = (ImageView) view.findViewById(R.id.item_history_content_thumb);
            titleText = (TextView) view.findViewById(R.id.item_history_content_title);
            syncIcon = (ImageView) view.findViewById(R.id.historySyncIcon);
            distanceText = (TextView) view.findViewById(R.id.item_history_content_distance);
            scoreText = (TextView) view.findViewById(R.id.item_history_content_score);
            scoreUnitText = (TextView) view.findViewById(R.id.item_history_content_score_unit);
            commentCountText = (TextView) view.findViewById(R.id.item_history_content_comment);
            likeCountText = (TextView) view.findViewById(R.id.item_history_content_like);
            cadenceIcon = (ImageView) view.findViewById(R.id.cadenceTypeIcon);
            hiddenIcon = (ImageView) view.findViewById(R.id.historyHideIcon);
            mergeProIcon = (ImageView) view.findViewById(R.id.iv_merge_pro);
            checkBox = (CheckBox) view.findViewById(R.id.item_history_choose_checkbox);
            overlapView = view.findViewById(R.id.item_history_hide_overlap);
        }
    }
}
