/*
 * Lets the user edit the X1 device's unit, rider weight and wheel perimeter, then saves them to
 * AppSettings and broadcasts them. onCreate loads the stored values into the labels and into the
 * unit, weight and wheelDiameter fields through refreshValues; the switch, the weight dialog and
 * the wheel-length screen's result then change only those fields and labels. Nothing is stored
 * until confirmClick, which writes all three values, sends the broadcast and closes the screen, so
 * leaving any other way discards the edits.
 */
package im.xingzhe.activity.bluetooth;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.activity.BaseActivity;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.NumberInputDialog;
import im.xingzhe.view.StyledAlertDialogBuilder;

public class XingzheX1SettingActivity extends BaseActivity {

    @InjectView(R.id.titleView)
    TextView titleView;

    @InjectView(R.id.nextBtn)
    TextView nextBtn;

    @InjectView(R.id.weightValue)
    TextView weightValue;

    @InjectView(R.id.wheelDiameterValue)
    TextView wheelDiameterValue;

    @InjectView(R.id.unitMode)
    Switch unitMode;

    /**
     * Unit code sent on confirm: 1 when the switch is checked, 0 otherwise.
     */
    private int unit;
    private static final int REQUEST_CODE_WHEEL = 1;
    private int weight;
    /**
     * Held in the scale the label shows with its mm suffix; onActivityResult converts the returned
     * length into it.
     */
    private float wheelDiameter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_xingzhe_x1_setting);
        ButterKnife.inject(this);
        titleView.setVisibility(View.VISIBLE);
        nextBtn.setVisibility(View.VISIBLE);
        titleView.setText(R.string.device_x1_setting_title);
        nextBtn.setText(R.string.ok);
        // refreshValues runs before the switch listener is attached, so setting the switch there
        // does not go through the listener; unit is assigned directly inside refreshValues
        // instead.
        refreshValues();

        unitMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked)
                    unit = 1;
                else
                    unit = 0;
            }
        });
    }

    public void refreshValues(){
        weightValue.setText(String.format("%s", AppSettings.getInstance().getX1Weight()) + "Kg");
        wheelDiameterValue.setText(String.format("%s", AppSettings.getInstance().getX1Perimeters()) + "mm");
        if(1 == AppSettings.getInstance().getX1Unit())
            unitMode.setChecked(true);
        else
            unitMode.setChecked(false);

        // The fields are reloaded too, so a confirm without edits writes back exactly the stored
        // values.
        unit = AppSettings.getInstance().getX1Unit();
        weight = AppSettings.getInstance().getX1Weight();
        wheelDiameter = AppSettings.getInstance().getX1Perimeters();
    }
    @OnClick(R.id.wheelDiameterLayout)
    void setWheelDiameterLayoutClick() {
        showWheelDialog();
    }

    private void showWheelDialog() {
        String[] items = new String[]{
                getString(R.string.mine_wheel_setting_dialog_item_custom),
                getString(R.string.mine_wheel_setting_dialog_item_check_table)
        };
        new StyledAlertDialogBuilder(this)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(XingzheX1SettingActivity.this, WheelLengthSetting.class);
                        // The first item opens the wheel-length screen for custom input with auto
                        // false; the other item passes auto true.
                        if (0 == which)
                            intent.putExtra("auto", false);
                        else
                            intent.putExtra("auto", true);
                        startActivityForResult(intent, REQUEST_CODE_WHEEL);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                })
                .show();
    }

    @OnClick(R.id.weightLayout)
    void weightLayoutClick(){

        final NumberInputDialog dialog = new NumberInputDialog(this);
        final EditText input = (EditText) dialog.getInputField();
        dialog.setTitle(R.string.device_x1_setting_dialog_title);
        dialog.setPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(input);
                // An empty entry only shows a toast and leaves the dialog open; a number updates
                // weight and the label but is not saved until confirm.
                if (TextUtils.isEmpty(input.getText().toString().trim())) {
                    App.getInstance().showToastRes(R.string.device_x1_setting_toast_empty);
                } else {
                    weight = Integer.parseInt(input.getText().toString().trim());
                    weightValue.setText(String.format("%s", input.getText().toString().trim()) + "Kg");
                    dialog.dismiss();
                }
            }
        });
        dialog.setNegativeListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @OnClick(R.id.nextBtn)
    void confirmClick(){
        //保存数据
        AppSettings.getInstance().setX1Unit(unit);
        AppSettings.getInstance().setX1Weight(weight);
        AppSettings.getInstance().setX1Perimeters(wheelDiameter);

        // The action and extra keys must match the receiver that handles this broadcast; weight
        // goes as an int and the perimeter as a float, so the receiver has to read them with those
        // types.
        Intent mIntent = new Intent("ACTION_ACTION_SEND_CMD");
        mIntent.putExtra("EXTRA_XINGZHEX1_UNIT", unit);
        mIntent.putExtra("EXTRA_XINGZHEX1_WEIGHT", weight);
        mIntent.putExtra("EXTRA_XINGZHEX1_PERIMETER", wheelDiameter);
        // The device manager writes to the X1 at this address.
        mIntent.putExtra("EXTRA_DEVICE_ADDRESS", getIntent().getStringExtra("EXTRA_DEVICE_ADDRESS"));
        sendBroadcast(mIntent);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode) {
            // Any OK result is read as the wheel screen's length, defaulting to 0 when absent, and
            // scaled by 1000; for example 1.5 becomes 1500.0 and the label shows 1500.0mm.
            wheelDiameter = data.getFloatExtra("wheelDiameterLength", 0.00f);
            wheelDiameter = wheelDiameter*1000;
            wheelDiameterValue.setText(String.format("%s", wheelDiameter) + "mm");
        }
    }
}
