/*
 * Renders month numbers in a spinner with bold labels. The closed spinner always shows its current
 * item in the larger, darker "selected" style. Dropdown rows use that style only for the row at
 * selectedPosition, and a smaller, lighter style for the rest. Callers keep selectedPosition in
 * step through setSelectedPosition.
 */
package im.xingzhe.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import im.xingzhe.R;

import java.util.List;

public class MonthSpinnerAdapter extends ArrayAdapter<Integer> {

    /**
     * Starts at 0, so the first dropdown row is highlighted until a caller sets another position.
     * Setting it sends no notify, so rows change only when they are next bound.
     */
    private int selectedPosition;

    public MonthSpinnerAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    public MonthSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId) {
        super(context, resource, textViewResourceId);
    }

    public MonthSpinnerAdapter(@NonNull Context context, int resource, @NonNull Integer[] objects) {
        super(context, resource, objects);
    }

    public MonthSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull Integer[] objects) {
        super(context, resource, textViewResourceId, objects);
    }

    public MonthSpinnerAdapter(@NonNull Context context, int resource, @NonNull List<Integer> objects) {
        super(context, resource, objects);
    }

    public MonthSpinnerAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<Integer> objects) {
        super(context, resource, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // The cast in styleItem requires the row layout to give a TextView as the returned view.
        View itemView = super.getDropDownView(position, convertView, parent);
        styleItem((TextView) itemView, String.valueOf(getItem(position)), selectedPosition == position);
        return itemView;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        View itemView = super.getView(position, convertView, parent);
        // Passes true so the collapsed spinner shows its value at 18sp in the darker colour,
        // whatever selectedPosition holds.
        styleItem((TextView) itemView, String.valueOf(getItem(position)), true);
        return itemView;
    }

    private static void styleItem(TextView textView, String text, boolean isSelected) {
        textView.setTextColor(ContextCompat.getColor(
                textView.getContext(),
                isSelected ? R.color.grey_666666 : R.color.grey_B2666666));

        // The bold span runs over the whole label, from 0 to its length.
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        spannable.setSpan(
                new StyleSpan(Typeface.BOLD),
                0,
                text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(spannable);

        // Selected rows get 18sp and the others 16sp, so the highlighted dropdown row stands out
        // by size as well as by colour.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, isSelected ? 18.0F : 16.0F);
    }

    /**
     * Has no effect on rows already shown until the adapter rebinds them.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }
}
