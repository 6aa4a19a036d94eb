/*
 * Describes a popup entry with its message, time window, event id, type and redirect value, stored
 * as a Sugar ORM row in pop_window. Fastjson's JSONField annotation routes a JSON id key into
 * pop_id, while getAll and getPopType read stored rows back. The Parcel constructor and
 * writeToParcel copy the seven fields in one shared order.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import java.util.ArrayList;
import java.util.List;

@Table(name = "pop_window")
public class PopwindowBean extends SugarRecord implements Parcelable {

    private String pop_msg_detail;
    private long time_start;
    private long time_end;
    private int event_id;
    private String pop_type;

    /**
     * Maps the JSON id into pop_id so it stays separate from the inherited Sugar id that serves as
     * the row's key.
     */
    @JSONField(name = "id")
    private long pop_id;

    private String redirect_value;

    public PopwindowBean() {
    }

    /**
     * Must read in the order writeToParcel writes: message, start, end, event id, type, pop id,
     * redirect value.
     */
    protected PopwindowBean(Parcel in) {
        this.pop_msg_detail = in.readString();
        this.time_start = in.readLong();
        this.time_end = in.readLong();
        this.event_id = in.readInt();
        this.pop_type = in.readString();
        this.pop_id = in.readLong();
        this.redirect_value = in.readString();
    }

    /**
     * A failing query is logged and yields a new empty list instead of an exception.
     */
    public static List<PopwindowBean> getAll() {

        try {
            List<PopwindowBean> all;
            all = Select.from(PopwindowBean.class).list();
            return all;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<PopwindowBean>();
    }

    /**
     * Filters rows on the POPTYPE column and, unlike getAll, does not catch query errors; a null
     * type becomes the text "null" through String.valueOf.
     */
    public static List<PopwindowBean> getPopType(String type) {
        List<PopwindowBean> all = Select.from(PopwindowBean.class)
                .where(" POPTYPE = ? ", new String[]{String.valueOf(type)})
                .list();
        return all;
    }

    public String getPop_msg_detail() {
        return pop_msg_detail;
    }

    public void setPop_msg_detail(String pop_msg_detail) {
        this.pop_msg_detail = pop_msg_detail;
    }

    public long getTime_start() {
        return time_start;
    }

    public void setTime_start(long time_start) {
        this.time_start = time_start;
    }

    public long getTime_end() {
        return time_end;
    }

    public void setTime_end(long time_end) {
        this.time_end = time_end;
    }

    public int getEvent_id() {
        return event_id;
    }

    public long getPop_id() {
        return pop_id;
    }

    public void setPop_id(long pop_id) {
        this.pop_id = pop_id;
    }

    public void setEvent_id(int event_id) {
        this.event_id = event_id;
    }

    public String getPop_type() {
        return pop_type;
    }

    public void setPop_type(String pop_type) {
        this.pop_type = pop_type;
    }

    public String getRedirect_value() {
        return redirect_value;
    }

    public void setRedirect_value(String redirect_value) {
        this.redirect_value = redirect_value;
    }

    /**
     * Of the two ids only pop_id is written; the inherited Sugar id does not travel through the
     * parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.pop_msg_detail);
        dest.writeLong(this.time_start);
        dest.writeLong(this.time_end);
        dest.writeInt(this.event_id);
        dest.writeString(this.pop_type);
        dest.writeLong(this.pop_id);
        dest.writeString(this.redirect_value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Lets Android recreate PopwindowBean objects and arrays through the protected constructor.
     */
    public static final Creator<PopwindowBean> CREATOR = new Creator<PopwindowBean>() {
        @Override
        public PopwindowBean createFromParcel(Parcel source) {
            return new PopwindowBean(source);
        }

        @Override
        public PopwindowBean[] newArray(int size) {
            return new PopwindowBean[size];
        }
    };
}
