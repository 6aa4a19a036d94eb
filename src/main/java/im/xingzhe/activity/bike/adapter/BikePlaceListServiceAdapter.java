/*
 * Shows each PlaceService as a row that holds only its name. getView reuses a recycled row when
 * one is offered, getting its ViewHolder back from the view tag, and inflates a new row otherwise.
 * Inflation goes through context3, the context given to the constructor.
 */
package im.xingzhe.activity.bike.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import im.xingzhe.R;
import im.xingzhe.activity.bike.bean.PlaceService;
import im.xingzhe.adapter.BaseListAdapter;

import java.util.List;

public class BikePlaceListServiceAdapter extends BaseListAdapter<PlaceService> {

    /**
     * The same context that is passed to the base class, used here to inflate rows.
     */
    private Context context3;

    public BikePlaceListServiceAdapter(Context context, List<PlaceService> items) {
        super(context, items);
        context3 = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // An empty list yields no row view.
        if(items.size() == 0) return null;
        String carServiceFlag;

        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context3).inflate(R.layout.new_carts_service_type_adapter,parent,false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        carServiceFlag = items.get(position).getName();

        holder.tvCarServiceFlag.setText(carServiceFlag);

        return convertView;
    }

    /**
     * Holder for one row's name view, filled by ButterKnife when it is built.
     */
    class ViewHolder {

        @InjectView(R.id.tv_carServiceFlag)
        TextView tvCarServiceFlag;
        public ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }
}
