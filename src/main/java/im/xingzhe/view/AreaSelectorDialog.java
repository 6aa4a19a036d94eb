/*
 * Shows a full-width, bottom-anchored dialog with three AreaPicker wheels for province, city and
 * district. On confirm it passes the titles of the three selected items to a listener.
 * showSelector chains district to city and city to province with linkTo, gives each picker a
 * pending title and hands the area list to the province picker last. The listener is dropped
 * whenever the dialog is dismissed or cancelled, so it must be set on each shown instance before
 * confirm can report anything.
 */
package im.xingzhe.view;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import im.xingzhe.R;
import im.xingzhe.model.LevelDataItem;

import java.util.List;

public class AreaSelectorDialog extends Dialog {

    private AreaPicker provincePicker;
    private AreaPicker cityPicker;
    private AreaPicker districtPicker;

    public AreaSelectorDialog(@NonNull Context context) {
        super(context, R.style.SprintItemSelector);
        init();
    }

    private void init() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.gravity = Gravity.BOTTOM;
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window spans the screen width and
        // takes only the height its content needs.
        attributes.width = -1;
        attributes.height = -2;

        setContentView(R.layout.dialog_area_selector);

        provincePicker = (AreaPicker) findViewById(R.id.np_province);
        cityPicker = (AreaPicker) findViewById(R.id.np_city);
        districtPicker = (AreaPicker) findViewById(R.id.np_district);

        TextView tvCancel = (TextView) findViewById(R.id.tv_cancel);
        TextView tvConfirm = (TextView) findViewById(R.id.tv_confirm);

        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // confirm must run before dismiss, because dismiss clears the listener and confirm
                // would then return without reporting.
                confirm();
                dismiss();
            }
        });
    }

    private void confirm() {
        if (listener == null) {
            return;
        }

        LevelDataItem province = provincePicker.getSelectedItem();
        LevelDataItem city = cityPicker.getSelectedItem();
        LevelDataItem district = districtPicker.getSelectedItem();

        // A picker with no selected item yields null for its level instead of failing, so
        // listeners must accept null titles.
        listener.onAreaSelected(province != null ? province.getTitle() : null,
                city != null ? city.getTitle() : null,
                district != null ? district.getTitle() : null
        );
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clearing here drops the listener on every close path, including both buttons.
        listener = null;
    }

    @Override
    public void cancel() {
        super.cancel();
        listener = null;
    }

    public static AreaSelectorDialog showSelector(Context context, List<LevelDataItem> areas,
                                                 String province, String city, String district) {

        AreaSelectorDialog dialog = new AreaSelectorDialog(context);
        // Links and pending titles are set on all three pickers before the province picker
        // receives the areas.
        dialog.districtPicker.setPendingTitle(district).linkTo(dialog.cityPicker);
        dialog.cityPicker.setPendingTitle(city).linkTo(dialog.provincePicker);
        dialog.provincePicker.setPendingTitle(province).setItems(areas);
        dialog.show();
        return dialog;
    }

    public interface OnAreaSelectedListener {
        void onAreaSelected(String province, String city, String district);
    }

    private OnAreaSelectedListener listener;

    public void setOnAreaSelectedListener(OnAreaSelectedListener listener) {
        this.listener = listener;
    }
}
