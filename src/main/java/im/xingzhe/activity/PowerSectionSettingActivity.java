/*
 * Lets the user set a power maximum and derives seven power zone boundaries from it. onCreate
 * binds the layout, then initViews loads the stored maximum and fills sectionPowers, and
 * initListeners installs the click handler and draws the zone labels from that array. Confirming a
 * new value in the dialog recomputes sectionPowers, saves the maximum and a semicolon-joined zone
 * string to two settings stores, redraws the labels and sends the value to the server under the
 * key "ftp". sectionPowers is the state that the labels, the saved string and each update all
 * read.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import im.xingzhe.R;
import im.xingzhe.databinding.PowerSectionSettingActivityBinding;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PowerSectionSettingActivity extends BaseActivity {

    /**
     * Zone boundaries in watts, filled by updateSections. Index 0 is always 0 and index 1 is also
     * 0 because the first ratio is 0, so the labels and the saved string both skip index 0.
     */
    private int[] sectionPowers = {0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Fractions of the maximum, shifted by one when copied into sectionPowers. With a maximum of
     * 200, sectionPowers becomes {0, 0, 112, 150, 182, 212, 242, 300}.
     */
    private double[] powerRatios = {0, 0.56, 0.75, 0.91, 1.06, 1.21, 1.5};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_power_section_setting);
        initToolbar(true);
        // initViews must run before initListeners, because initListeners ends by drawing labels
        // from sectionPowers, which initViews fills.
        initViews();
        initListeners();
    }

    /**
     * Assigned in onCreate before any other method runs; every method here reaches the views
     * through it.
     */
    PowerSectionSettingActivityBinding binding;
    private void initListeners() {
        // The layout calls this handler; only onAboutClick does anything, and onSectionChanged is
        // empty.
        binding.setClickHandler(new SectionActionListener() {
            @Override
            public void onSectionChanged(int position) {
            }

            @Override
            public void onAboutClick() {
                Spanned html;
                // From Android N onward the two-argument fromHtml is used with legacy mode; older
                // devices only have the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    html = Html.fromHtml(getString(R.string.mine_section_setting_power_about_zone), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    html = Html.fromHtml(getString(R.string.mine_section_setting_power_about_zone));
                }
                WindowManager wm = getWindowManager();
                int width = wm.getDefaultDisplay().getWidth();
                int height = wm.getDefaultDisplay().getHeight();
                // The dialog is sized from the display, so a 1080 by 1920 screen gives a 972 by
                // 1536 dialog.
                new StyledAlertDialogBuilder(PowerSectionSettingActivity.this)
                        .setSize((int) (width * 0.9), (int) (height * 0.8))
                        .setMessage(html)
                        .show();
            }
        });

        refreshSectionLabels();
    }

    // 显示分区string
    private void refreshSectionLabels() {
        // binding variable ids of the zone labels
        int[] rvArr = {130, 131, 132, 133, 134, 135, 136};
        // Walks from index 7 down to 1. Index 7 uses the "max" string with "Max" and its own
        // value; every other index passes the next higher entry first and its own entry second.
        // With a maximum of 200, index 6 formats 300 and 242.
        for (int i = sectionPowers.length - 1; i > 0; i--) {
            int max = sectionPowers[i];
            int min = 0;
            String format, value;
            if (i == sectionPowers.length - 1) { // max
                format = "Max";
                value =  String.valueOf(max);
            } else {
                min = sectionPowers[i + 1];
                format = String.valueOf(min);
                value =  String.valueOf(max);
            }

            String msg = getString((i == sectionPowers.length - 1) ? R.string.mine_section_setting_power_value_max : R.string.mine_section_setting_power_value, format, value);
            // The formatted text is expected to contain a hyphen. The text before it is coloured
            // the lighter grey, the text after it the darker grey, and the hyphen itself keeps the
            // default colour.
            int index = msg.indexOf("-");
            ForegroundColorSpan colorFirst = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_999999));
            ForegroundColorSpan colorSecnd = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_666666));
            SpannableStringBuilder ssb = new SpannableStringBuilder(msg);
            ssb.setSpan(colorFirst, 0, index, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.setSpan(colorSecnd, index + 1, msg.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // Index i maps to rvArr[i - 1], so zones 1 to 7 use the seven ids in order.
            binding.setVariable(rvArr[i - 1], ssb);
        }
    }

    private void initViews() {
        // The stored maximum is both shown and used to compute the zones, so the screen opens with
        // boundaries that match it.
        int max = RemoteSharedPrefs.getInstance().getPowerMax();
        binding.warningValueTextView.setText(max + "");
        binding.warningValueLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEditDialog(binding.warningValueTextView.getText().toString());
            }
        });
        updateSections(max);
    }

    private void showEditDialog(final String oldSteps) {
        LayoutInflater factory = LayoutInflater.from(this);
        final View editView = factory.inflate(R.layout.edittext_view, null);
        final EditText editText = (EditText) editView.findViewById(R.id.editText);
        // The field accepts a minus sign; the confirm handler drops it through Math.abs, so "-250"
        // is stored as 250.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED);
        editText.setMaxLines(1);
        if (TextUtils.isEmpty(oldSteps)) {
            editText.setHint(R.string.dialog_hint_input);
        } else {
            editText.setText(oldSteps);
        }
        AlertDialog.Builder builder = new StyledAlertDialogBuilder(this)
                .setView(editView)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String value = editText.getText().toString();
                        // An empty entry or one equal to the shown value cancels the dialog
                        // without saving or posting.
                        if(!TextUtils.isEmpty(value) && !value.equals(oldSteps)) {
                            int max;
                            try {
                                max = Math.abs(Integer.parseInt(value));
                            } catch (NumberFormatException e) {
                                KeyboardUtils.hideKeyboard(editText);
                                return;
                            }
                            // updateSections must run first, because makeSectionString and
                            // refreshSectionLabels both read the array it rewrites.
                            updateSections(max);
                            RemoteSharedPrefs.getInstance().setPowerMax(max);
                            String rvSections = makeSectionString(sectionPowers);
                            AppSettings.getInstance().setPowerSection(rvSections);

                            refreshSectionLabels();
                            binding.warningValueTextView.setText(String.valueOf(max));

                            postFtpValue("ftp", max);

                        } else {
                            dialog.cancel();
                        }
                        KeyboardUtils.hideKeyboard(editText);
                    }
                })
                .setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideKeyboard(editText);
                    }
                });
        builder.setTitle(R.string.mine_section_setting_dialog_input);
        builder.show();
        // The keyboard is opened right after show so the field can be typed into at once; each
        // button handler closes it again.
        KeyboardUtils.showKeyboard(editText);
    }

    // 设置分区
    private void updateSections(int max) {
        // Every entry is recomputed from the new maximum, so nothing from a previous value is
        // kept.
        if (sectionPowers == null) return;
        for (int i = 0; i < sectionPowers.length; i++) {
            if (i == 0) {
                sectionPowers[i] = (int) (max * powerRatios[i]);
            } else {
                sectionPowers[i] = (int) (max * powerRatios[i - 1]);
            }
        }
    }

    private String makeSectionString(int[] sectionPowers) {
        String jsonStr = "";
        // Index 0 is skipped and the seven remaining entries are joined with ";" and no trailing
        // separator, so a maximum of 200 gives "0;112;150;182;212;242;300".
        for (int i = 1; i < sectionPowers.length; i++) {
            jsonStr += sectionPowers[i];
            if (i < sectionPowers.length - 1) {
                jsonStr += ";";
            }
        }
        BikeLogger.logVerbose("zdf", "makeSectionString, jsonStr = " + jsonStr);
        return jsonStr;
    }

    private void postFtpValue(String name, int value) {
        // The request carries only one setting, named by the name argument.
        Map<String, Object> map = new HashMap<>();
        // 保存ftp
        map.put(name, value);
        ApiClient2.updateUserSettings(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is closed to release the OkHttp connection; the response content and
                // any failure are ignored, so the saved values stay changed whether or not the
                // upload succeeds.
                response.body().close();
            }
        }, map);
    }

    /**
     * The type of the binding's click handler, through which the layout reports clicks to this
     * activity.
     */
    public interface SectionActionListener {
        void onSectionChanged(int position);
        void onAboutClick();
    }

}
