/*
 * A list preference whose summary shows the label of the currently selected entry instead of a
 * fixed summary text.
 */
package im.xingzhe.view;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.widget.TextView;

public class NotificationListPreference extends ListPreference {
    public NotificationListPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

    }

    public NotificationListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    public NotificationListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public NotificationListPreference(Context context) {
        super(context);

    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // After the base binding fills the summary, it is overwritten with the selected entry's
        // label; a layout without a summary view is skipped.
        TextView summary = (TextView) holder.findViewById(android.R.id.summary);
        if (summary != null) {
            CharSequence entry = getEntry();
            summary.setText(entry);
        }
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // The summary is updated on every value change, so it matches the new selection even
        // before the next bind.
        CharSequence entry = getEntry();
        setSummary(entry);
    }


}
