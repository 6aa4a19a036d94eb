/*
 * Edits heart-rate zones and the heart-rate warning setting. The zones are held in sections, which
 * is parsed from the local setting with a count of seven, then taken from the current user's
 * settings, and otherwise set to seven zeros. Tapping a zone or the warning value opens a number
 * dialog. A zone edit is clamped to keep the boundaries ordered, saved locally as a
 * semicolon-joined string, redrawn and sent to the server. A warning edit only updates the remote
 * preference and its label. The warning switch shows or hides the warning container and stores its
 * flag remotely.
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
import android.widget.CompoundButton;
import android.widget.EditText;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.databinding.HeartrateSectionSettingBinding;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.settings.BaseSharedPreference;
import im.xingzhe.settings.RemoteSharedPrefs;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.UserSettings;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SectionParser;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class HeartrateSectionSettingActivity extends BaseActivity {

    HeartrateSectionSettingBinding binding;

    /**
     * Zone boundaries in bpm, with index 0 the lowest and the last index the maximum. Labels,
     * dialogs and clamping all share this array, and edits change it in place.
     */
    private int[] sections = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = DataBindingUtil.setContentView(this, R.layout.activity_heartrate_section_setting);

        initToolbar(true);
        loadSections();
        setupViews();
    }

    private void setupViews() {
        // The flag is read through the base preference type; the switch listener below writes it
        // back through RemoteSharedPrefs.
        BaseSharedPreference settingSharedPref = (BaseSharedPreference) RemoteSharedPrefs.getInstance();
        boolean isWarningEnable = settingSharedPref.getBoolean(
                "key_heart_rate_warning_enable_v2",
                false);

        // The initial state comes from the stored flag, and the listener is attached only after
        // setChecked, so this setup does not write the flag back.
        binding.warningContainer.setVisibility(isWarningEnable ? View.VISIBLE : View.GONE);
        binding.warningSwitch.setChecked(isWarningEnable);

        binding.warningSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                binding.warningContainer.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                RemoteSharedPrefs.getInstance().putValue("key_heart_rate_warning_enable_v2", isChecked);
            }
        });

        binding.setListener(new SectionListener() {
            @Override
            public void onSectionClick(int index) {
                // The dialog opens filled with the current boundary at that index.
                showEditDialog(index, String.valueOf(sections[index]));
            }

            @Override
            public void onZoneInfoClick() {
                Spanned message;
                // Android N and later take a mode flag; older versions use the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    message = Html.fromHtml(getString(R.string.mine_section_setting_hr_about_zone), Html.FROM_HTML_MODE_LEGACY);
                }else {
                    message = Html.fromHtml(getString(R.string.mine_section_setting_hr_about_zone));
                }

                new StyledAlertDialogBuilder(HeartrateSectionSettingActivity.this)
                        .setMessage(message)
                        .show();
            }

            @Override
            public void onRestingClick() {
                // An index of -1 tells showEditDialog to edit the warning value instead of a zone.
                int warningValue = RemoteSharedPrefs.getInstance().getHeartRateWarningValue();
                showEditDialog(-1, String.valueOf(warningValue));
            }
        });

        buildSectionLabels();
        showRestingHr();
    }

    private void buildSectionLabels() {
        // data binding variable ids of the zone labels
        int[] zoneIds = new int[]{130, 131, 132, 133, 134, 135};
        // Walks from the top boundary down to index 1. Index 0 serves only as a floor for clamping
        // and gets no label.
        for (int i = sections.length - 1; i > 0; i--) {
            int value = sections[i];
            // The top index shows only the maximum, in bpm.
            if (i == sections.length - 1) {
                binding.setThirdText(getString(R.string.str_fm_unit_bpm, String.valueOf(value)));
            } else {
                // Zone i is formatted with sections[i + 1] first and sections[i] second. For
                // example, with 140 at index 3 and 160 at index 4, zone 3 is built from 160 and
                // then 140.
                String numericalZone = getString(R.string.mine_section_setting_hr_value, String.valueOf(sections[i + 1]), String.valueOf(sections[i]));
                // Text before the first dash gets one colour and text after it the other; the dash
                // itself gets neither span.
                int mid = numericalZone.indexOf("-");

                ForegroundColorSpan greyBlockSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_999999));
                ForegroundColorSpan blackBlockSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_666666));

                SpannableStringBuilder ssb = new SpannableStringBuilder(numericalZone);
                ssb.setSpan(greyBlockSpan, 0, mid, SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(blackBlockSpan, mid + 1, numericalZone.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Zone i writes to zoneIds[i - 1], so indexes 1 to 5 use the first five ids.
                binding.setVariable(zoneIds[i - 1], ssb);
            }
        }
    }

    private void showRestingHr() {
        int warningValue = RemoteSharedPrefs.getInstance().getHeartRateWarningValue();
        // A stored warning value of 0 is treated as unset, and the top boundary sections[6] is
        // shown in its place.
        binding.warningValue.setText(String.valueOf(warningValue == 0 ? sections[6] : warningValue));
    }

    private void loadSections() {
        int sectionCount = 7;
        // A null or empty parse result falls through to the user's settings.
        sections = SectionParser.parse(AppSettings.getInstance().getHeartrateSection(), sectionCount);
        if (sections == null || sections.length <= 0) {
            User user = App.getInstance().getCurrentUser();
            if (user != null) {
                UserSettings userSettings = user.getUserSettings();
                if (userSettings != null) {
                    sections = userSettings.getHeartrateSections();
                }
            }

            // If the user's settings give nothing either, seven zeros keep the array non-null for
            // later indexing.
            if (sections == null) {
                sections = new int[]{0, 0, 0, 0, 0, 0, 0};
            }
        }

    }

    private void showEditDialog(final int section, final String value) {
        View view = LayoutInflater.from(this).inflate(R.layout.edittext_view, null);
        final EditText input = (EditText) view.findViewById(R.id.editText);
        // Signed input is accepted; a negative zone value is made positive when saved.
        input.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
        input.setMaxLines(1);
        if (TextUtils.isEmpty(value)) {
            input.setHint(R.string.dialog_hint_input);
        } else {
            input.setText(value);
        }

        AlertDialog.Builder builder = new StyledAlertDialogBuilder(this)
                .setView(view)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // Empty input, or a value equal to the starting text, closes the dialog
                        // without saving.
                        if (TextUtils.isEmpty(text) || text.equals(value)) {
                            dialog.cancel();
                        } else {
                            int newValue;
                            try {
                                // Text that does not parse as an int, including numbers too large
                                // for one, closes the dialog without saving.
                                newValue = Integer.parseInt(text);
                            } catch (NumberFormatException e) {
                                dialog.cancel();
                                KeyboardUtils.hideKeyboard(input);
                                return;
                            }
                            // A warning edit is stored as typed and changes neither the zones nor
                            // the server.
                            if (section == -1) {
                                RemoteSharedPrefs.getInstance().setHeartRateWarningValue(newValue);
                                binding.warningValue.setText(String.valueOf(newValue));
                            } else {
                                // 处理负号
                                int filtered = Math.abs(newValue);
                                setSectionValue(section, filtered);

                                // The already clamped array is saved locally, relabelled and
                                // uploaded, in that order.
                                String newHeartZone = formatSections(sections);
                                AppSettings.getInstance().setHeartrateSection(newHeartZone);

                                buildSectionLabels();
                                uploadSections(newHeartZone);
                            }
                        }

                        KeyboardUtils.hideKeyboard(input);
                    }
                }).setNegativeButton(R.string.dialog_btn_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        KeyboardUtils.hideKeyboard(input);
                    }
                });

        builder.setTitle(R.string.mine_section_setting_dialog_input);
        builder.show();
        // The keyboard is shown right after the dialog so the field is ready for typing; each
        // button hides it again.
        KeyboardUtils.showKeyboard(input);
    }

    private void setSectionValue(int section, int value) {
        // loadSections normally leaves a non-null array, so this only covers a call made before
        // loading.
        if (sections == null) {
            return;
        }

        // 最大心率
        if (sections.length - 1 == section) {
            // Editing the maximum rescales indexes 6 down to 1 to 100%, 90% … 50% of it. For
            // example, 200 gives 200, 180, 160, 140, 120, 100. Index 0 is untouched. The maximum
            // is first capped at 249, as clampSection caps the top zone, so the zones stay ordered.
            value = Math.min(value, 249);
            for (int i = sections.length - 1, ratio = 10; i > 0; i--, ratio--) {
                sections[i] = (int) (value * (ratio / 10.0f));
            }
        }

        // 修改 index
        sections[section] = value;

        // 推算
        for (int i = 1; i < sections.length; i++) {
            // Clamps upward from index 1, so each boundary is checked against its already adjusted
            // lower neighbour. Example: with 0, 100, 120, 140, 160, 180, 200 and index 3 set to
            // 170, index 3 ends at 159, one below 160.
            clampSection(i, sections[i]);
        }
    }

    /**
     * Forces the value strictly between its neighbours: at or above the upper one it becomes
     * ceiling - 1, and at or below the lower one it becomes floor + 1. The top index uses 250 as
     * its ceiling, so the maximum ends at most 249. Index 1 uses sections[0] as its floor.
     */
    private void clampSection(int index, int value) {
        BikeLogger.logVerbose("zdf", "updateSections, index = " + index + ", section = " + value);
        int delta = 1;
        int ceil = index == sections.length - 1 ? 250 : sections[index + 1];
        int floor = sections[index - 1];

        if (value >= ceil) {
            value = ceil - delta;
        } else if (value <= floor) {
            value = floor + delta;
        }

        sections[index] = value;
    }

    /**
     * Joins the boundaries with semicolons and no trailing separator, so 0, 100, 120 becomes
     * "0;100;120". An empty array gives an empty string.
     */
    private String formatSections(int[] sections) {
        String jsonStr = "";
        for (int i = 0; i < sections.length; i++) {
            jsonStr += sections[i];
            if (i < sections.length - 1) {
                jsonStr += ";";
            }
        }

        BikeLogger.logVerbose("zdf", "makeSectionString, jsonStr = " + jsonStr);
        return jsonStr;
    }

    private void uploadSections(String sectionStr) {
        // The server reply is ignored; the local setting is already saved before the upload.
        BaseCallback callback = new BaseCallback() {
            @Override
            public void onSuccess(String res) throws JSONException {

            }
        };
        Map<String, Object> params = new HashMap<>();
        // The segmentsHr field takes the same semicolon string that is stored locally.
        params.put("segmentsHr", sectionStr);
        ApiClient2.updateUserSettings(callback, params);
    }

    /**
     * Handlers set on the binding through setListener. onSectionClick receives the zone index, and
     * showEditDialog edits that same index.
     */
    public interface SectionListener {

        void onZoneInfoClick();

        void onSectionClick(int index);

        void onRestingClick();
    }
}
