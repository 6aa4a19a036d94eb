/*
 * Lets the user edit a row of cadence zone boundaries stored as an int array. loadSections fills
 * the shared sections array from app settings, then from the current user's settings, and
 * otherwise uses zeros. Tapping a zone opens a numeric dialog. The new value is clamped between
 * its neighbours, joined into a semicolon-separated string, saved locally, redrawn through the
 * data-binding labels and uploaded. The sections array must be loaded before setupListeners,
 * because both the listener and updateLabels index into it.
 */
package im.xingzhe.activity;

import android.content.DialogInterface;
import android.databinding.DataBindingUtil;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.databinding.CadenceSectionSettingBinding;
import im.xingzhe.model.database.User;
import im.xingzhe.model.json.UserSettings;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.util.BikeLogger;
import im.xingzhe.util.SectionParser;
import im.xingzhe.util.ui.KeyboardUtils;
import im.xingzhe.view.StyledAlertDialogBuilder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class CadenceSectionSettingActivity extends BaseActivity {
    /**
     * The layout calls this through data binding with the zone index; that index is used directly
     * as a position in the sections array.
     */
    public interface SectionClickListener {
        void onSectionClick(int i);
    }

    /*package*/ CadenceSectionSettingBinding binding;

    /**
     * Boundary values in ascending order. They are replaced in place by updateSection and read by
     * the labels, the dialog and the upload string.
     */
    private int[] sections = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DataBindingUtil.setContentView(this, R.layout.activity_cadence_section_setting);

        initToolbar(true);
        // Must run before setupListeners, since updateLabels reads sections immediately.
        loadSections();
        setupListeners();
    }

    private void setupListeners() {
        binding.setListener(new SectionClickListener() {
            @Override
            public void onSectionClick(int index) {
                // The dialog is pre-filled with the current boundary as text, so an unchanged
                // entry can be detected by string comparison.
                showEditDialog(index, String.valueOf(sections[index]));
            }
        });
        updateLabels();
    }

    private void updateLabels() {
        // data binding variable ids of the middle section labels
        int[] bindingIds = new int[] {
            130,
            131,
            132,
            133,
        };
        // The first entry becomes a "less than" label using the next boundary, and the last entry
        // becomes a "greater than" label using its own value. Each middle entry becomes a range
        // from the next boundary to itself. With {0, 60, 80, 100, 120}, index 2 shows 100 and 80.
        for (int i = sections.length - 1; i >= 0; --i) {
            int value = sections[i];

            if (i == 0) {
                String ltString = getString(R.string.mine_section_setting_ca_lt_with_unit, String.valueOf(sections[i + 1]));
                binding.setThirdValue(ltString);
            } else if (i == sections.length - 1) {
                String gtString = getString(R.string.mine_section_setting_ca_gt_with_unit, String.valueOf(value));
                binding.setFourthValue(gtString);
            } else {
                String middleString = getString(R.string.mine_section_setting_ca_value, String.valueOf(sections[i + 1]), String.valueOf(sections[i]));
                // The range text is split at the dash: the part before it is drawn in the lighter
                // grey and the part after it in the darker grey.
                int pos = middleString.indexOf("-");
                ForegroundColorSpan greySpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_999999));
                ForegroundColorSpan blackSpan = new ForegroundColorSpan(ContextCompat.getColor(this, R.color.grey_666666));
                SpannableStringBuilder builder = new SpannableStringBuilder(middleString);
                builder.setSpan(greySpan, 0, pos, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(blackSpan, pos + 1, middleString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // Middle labels are set by variable id because each index maps to a different
                // binding variable. A sections array of length 5 uses ids at positions 1 to 3.
                binding.setVariable(bindingIds[i], builder);
            }
        }
    }

    private void loadSections() {
        // Falls back to the user's stored settings only when the parsed local value is null or
        // empty.
        sections = SectionParser.parseSections(AppSettings.getInstance().getCadenceSection(), 4);
        if (sections == null || sections.length <= 0) {
            User currentUser = App.getInstance().getCurrentUser();
            if (currentUser != null) {
                UserSettings us = currentUser.getUserSettings();
                if (us != null) {
                    sections = us.getCadenceSections();
                }
            }
            if (sections == null) {
                // A last-resort default of five zeros keeps the labels and click handler from
                // indexing a null array.
                sections = new int[]{0, 0, 0, 0, 0};
            }
        }
    }

    private void showEditDialog(final int index, final String currentValue) {
        View view = LayoutInflater.from(this).inflate(R.layout.edittext_view, null);
        final EditText editText = (EditText)view.findViewById(R.id.editText);
        // The signed flag lets a minus sign be typed, but the parsed value is later passed through
        // Math.abs. Entering -90 stores 90.
        editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER | EditorInfo.TYPE_NUMBER_FLAG_SIGNED);
        editText.setMaxLines(1);
        if (TextUtils.isEmpty(currentValue)) {
            editText.setHint(R.string.dialog_hint_input);
        } else {
            editText.setText(currentValue);
        }
        AlertDialog.Builder builder = new StyledAlertDialogBuilder(this)
                .setView(view)
                .setPositiveButton(R.string.dialog_btn_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = editText.getText().toString();
                        // Empty input or text equal to the original value just closes the dialog,
                        // with no save or upload.
                        if (!TextUtils.isEmpty(text) && !text.equals(currentValue)) {
                            int newValue;
                            try {
                                // parseInt fails on input too large for an int, for example eleven
                                // digits. The dialog is then dismissed without changing anything.
                                newValue = Math.abs(Integer.parseInt(text));
                            } catch (NumberFormatException e) {
                                dialog.cancel();
                                KeyboardUtils.hideKeyboard(editText);
                                return;
                            }
                            // The order matters: clamp into sections first, then serialise the
                            // updated array, then persist, redraw and upload the same string.
                            updateSection(index, newValue);
                            String s = formatSections(sections);
                            AppSettings.getInstance().setCadenceSection(s);
                            updateLabels();
                            uploadSections(s);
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
        KeyboardUtils.showKeyboard(editText);
    }

    private void updateSection(int index, int value) {
        if (sections == null) {
            return;
        }
        BikeLogger.logVerbose("zdf", "updateSections, index = " + index + ", section = " + value);
        int forwardLimit;
        // Each boundary must stay strictly between its neighbours. The last one is capped below
        // 256 and the first is kept above 0. With {0, 60, 80, 100, 120}, entering 100 at index 2
        // becomes 99 and entering 50 becomes 61. The upper bound is checked first.
        if (index == sections.length - 1) {
            forwardLimit = 256;
        } else {
            forwardLimit = sections[index + 1];
        }
        int backwardLimit;
        if (index == 0) {
            backwardLimit = 0;
        } else {
            backwardLimit = sections[index - 1];
        }
        if (value >= forwardLimit) {
            value = forwardLimit - 1;
        } else if (value <= backwardLimit) {
            value = backwardLimit + 1;
        }
        sections[index] = value;
    }

    private String formatSections(int [] sections) {
        String jsonStr = "";
        // Joins the values with ';' and no trailing separator, so {0, 60, 80, 100, 120} becomes
        // "0;60;80;100;120".
        for (int i = 0; i < sections.length; ++i) {
            jsonStr += sections[i];
            if (i < sections.length - 1) {
                jsonStr += ";";
            }
        }
        BikeLogger.logVerbose("zdf", "makeSectionString, jsonStr = " + jsonStr);
        return jsonStr;
    }

    private void uploadSections(String segmentsCa) {
        // The server response is ignored; the locally saved value is not rolled back if the upload
        // fails.
        BaseCallback responseCallback = new BaseCallback() {
            @Override
            public void onSuccess(String responseString) throws JSONException {
            }
        };
        Map<String, Object> parameters = new HashMap<>();
        // Sent under the key "segmentsCa" as the same semicolon string that was saved locally.
        parameters.put("segmentsCa", segmentsCa);
        ApiClient2.updateUserSettings(responseCallback, parameters);
    }
}
