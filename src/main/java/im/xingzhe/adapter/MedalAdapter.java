/*
 * Renders medals as cells, each with a picture chosen from the medal's state, a title, and a
 * marker for one selected medal id. Items with an empty title are blank padding cells. The adapter
 * asks its refresh listener for more data once, when the last two cells are reached.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.model.database.Medal;
import im.xingzhe.util.image.ImageHelper;
import im.xingzhe.util.text.TextSpanUtils;

import java.util.List;

public class MedalAdapter extends BaseListAdapter<Medal>  {

    /**
     * Cells whose mid equals this value show the newMedal marker. -1 turns the marker off, and the
     * field starts at 0 until setSelectedMid is called.
     */
    private long selectedMid;

    public MedalAdapter(Context context, List items) {
        super(context, items);
    }

    public void setSelectedMid(long mid) {
        this.selectedMid = mid;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Medal getItem(int position) {
        return getMedal(position);
    }

    public Medal getMedal(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // An empty list yields a null view rather than a cell.
        if(items.size() <= 0) {
            return null;
        }

        // loaded is set before refresh, so the request is made only once, e.g. at position 8 of
        // 10.
        if(editable && !loaded && position >= items.size() - 2 && listener != null) {
            loaded = true;
            listener.refresh();
        }

        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.medal_item, parent, false);
            viewHolder = new ViewHolder(convertView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Medal medal = items.get(position);
        viewHolder.bottomLine.setVisibility(View.VISIBLE);

        if (selectedMid != -1 && medal.getMid() == selectedMid) {
            viewHolder.newMedal.setVisibility(View.VISIBLE);
        } else {
            viewHolder.newMedal.setVisibility(View.GONE);
        }

        if (!TextSpanUtils.isEmptyOrNull(medal.getTitle())) {
            // 有勋章的情况
            viewHolder.titleView.setText(medal.getTitle());
            // ismm 0 picks the not-yet-active picture while the start time is still in the future,
            // and the expired picture otherwise. ismm 1 loads the normal picture. Any other value
            // loads nothing, so a reused cell keeps its previous image.
            if (medal.getIsmm() == 0) {
                if (medal.getStartTime() > System.currentTimeMillis()) {
                    // 未生效
                    ImageHelper.load(context, medal.getUnactivedPic(), viewHolder.imageView, 0);
                } else {
                    // 已失效
                    ImageHelper.load(context, medal.getExpiredPic(), viewHolder.imageView, 0);
                }

            } else if(medal.getIsmm() == 1) {
                ImageHelper.load(context, medal.getPic(), viewHolder.imageView, 0);
            }
        } else {
            // 补位的空白位置
            viewHolder.titleView.setText("");
            // Clears any picture a reused cell carried.
            viewHolder.imageView.setImageResource(R.color.transparent);
        }
        return convertView;
    }

    public class ViewHolder {
        public View rootView;
        @InjectView(R.id.imageView)
        ImageView imageView;
        @InjectView(R.id.titleView)
        TextView titleView;
        @InjectView(R.id.newMedal)
        TextView newMedal;
        @InjectView(R.id.bottomLine)
        View bottomLine;

        public ViewHolder(View rootView) {
            this.rootView = rootView;
            ButterKnife.inject(this, this.rootView);
        }
    }
}
