/*
 * Observable state for one option entry, with flags for enabled, selected, checked, expanded,
 * loading and active, plus a count, a title and a subtitle. Each setter stores its value and
 * notifies only its own property id, so a bound view refreshes just that attribute.
 */
package im.xingzhe.databinding.sync;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import im.xingzhe.util.text.TextSpanUtils;

public class ExportOptionsModel extends BaseObservable {

    /**
     * Has no initialiser, so it starts as false like the other flags.
     */
    private boolean enabled;
    private boolean selected = false;
    private boolean checked = false;
    private boolean expanded = false;
    private boolean loading = false;
    private boolean active = false;
    private int count = 0;
    private String title;
    private String subtitle;

    @Bindable
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // Writing a field without its setter sends no notification and leaves bound views stale.
        notifyPropertyChanged(14);
    }

    @Bindable
    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
        notifyPropertyChanged(9);
    }

    @Bindable
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyPropertyChanged(172);
    }

    @Bindable
    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyPropertyChanged(173);
    }

    @Bindable
    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        notifyPropertyChanged(174);
    }

    @Bindable
    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
        notifyPropertyChanged(106);
    }

    @Bindable
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
        notifyPropertyChanged(141);
    }

    @Bindable
    public String getTitle() {
        // Null and empty titles both read as an empty string, so views never receive null from
        // here.
        return TextSpanUtils.isEmptyOrNull(title) ? "" : title;
    }

    public void setTitle(String title) {
        this.title = title;
        notifyPropertyChanged(180);
    }

    @Bindable
    public String getSubtitle() {
        // Unlike the title, returned as stored, so it may be null.
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        notifyPropertyChanged(179);
    }
}
