/*
 * Bindable holder for the text, progress, color and flags of one sync row. setColor, setHint and
 * setProgress each call notifyPropertyChanged with the same id, so a bound view refreshes when
 * they change. The other setters only store their value, and views bound to those fields are not
 * told of the change. getHint hands bindings an empty string in place of an empty or null hint.
 */
package im.xingzhe.databinding.sync;

import android.databinding.BaseObservable;
import android.databinding.Bindable;

import im.xingzhe.util.text.TextSpanUtils;

/**
 * 同步item
 *
 */
public class ObservableSyncItem extends BaseObservable {

    private String title;
    private String hint;
    private Integer progress;
    private Boolean visible;
    private Boolean enabled;
    private Integer statusCode;
    private Integer color;
    private Long serverId;

    public void setServerId(Long serverId) {
        this.serverId = serverId;
    }

    public void setColor(Integer color) {
        this.color = color;
        // Uses the same notify id as setHint and setProgress.
        notifyPropertyChanged(152);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        // Returns an empty string whenever TextSpanUtils.isEmptyOrNull holds for the stored hint.
        if (!TextSpanUtils.isEmptyOrNull(hint)) {
            return hint;
        }
        return "";
    }

    public void setHint(String hint) {
        this.hint = hint;
        notifyPropertyChanged(152);
    }

    public Integer getProgress() {
        if (progress != null) {
            return progress;
        }
        return null;
    }

    @Bindable
    public void setProgress(Integer progress) {
        this.progress = progress;
        notifyPropertyChanged(152);
    }

    public Boolean getVisible() {
        return visible;
    }

    public void setVisible(Boolean visible) {
        this.visible = visible;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }
}
