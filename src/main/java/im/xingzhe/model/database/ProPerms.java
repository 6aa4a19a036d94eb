/*
 * Holds one user's membership record (its validity window, display text, purchased months, and
 * linked permissions and map collection) and persists it through Sugar ORM. The JSON constructor
 * writes side effects to the database: it replaces every stored Perms and MapsBean row with the
 * new child and keeps that child's row id in permsId or mapsId. The getters for perms and maps
 * later reload those children by id when the object fields are empty. The benefit and permsZh
 * lists are persisted only as raw JSON text and are parsed into lists on demand.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "pro_perms")
public class ProPerms extends SugarRecord implements Parcelable {

    private String name;//权益名称

    private long timeStart;//开始时间

    private long timeEnd;//结束时间

    private String timeEndVisual;//结束时间可视化

    private int benefitCan;//是否显示权益

    private int monthBuy;//购买月数

    @Ignore
    private Perms perms;//权限

    @Ignore
    private MapsBean maps;//该用户的地图集合

    private long permsId;

    private long mapsId;

    @Ignore
    private List<String> benefit;//权益列表

    @Ignore
    private List<String> permsZh;//特权列表

    /**
     * Raw JSON array text from the server's "benefit" key; this is the persisted form of the
     * benefit list, which getBenefit parses on demand.
     */
    private String benefitJson;

    private String permsZhJson;

    public ProPerms(){}

    /**
     * Returns the first stored row, or null when the table is empty or the query throws for any
     * reason, such as the table not existing yet.
     */
    public static ProPerms getProPerms(){
        try {
            return Select.from(ProPerms.class).first();
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Builds the record from a server response and also writes to the database. A nested "perms"
     * or "maps" object is saved as a new row, and its id is stored for later lookup. When either
     * key is absent, that child, its id and the existing rows are all left untouched.
     */
    public ProPerms(JSONObject json){
        setName(JsonUtils.getString("name", json));
        setTimeStart(JsonUtils.getLong("time_start", json));
        setTimeEnd(JsonUtils.getLong("time_end", json));
        setTimeEndVisual(JsonUtils.getString("time_end_visual", json));
        setBenefitCan(JsonUtils.getInt("benefit_can", json));
        setMonthBuy(JsonUtils.getInt("month_buy", json));
        JSONObject jsonObject = JsonUtils.getJSONObject("perms", json);
        if (Objects.nonNull(jsonObject)) {
            Perms perms = new Perms(jsonObject);
            // Clears every stored Perms row before saving, so at most one Perms row exists after
            // this constructor runs with a "perms" object.
            Perms.deleteAll(Perms.class);
            perms.save();
            setPerms(perms);
            // The id is only assigned by save(), so reading it must come after the save call
            // above; before the save it would not refer to a stored row.
            setPermsId(perms.getId());
        }
        JSONObject mapsJson = JsonUtils.getJSONObject("maps", json);
        if (Objects.nonNull(mapsJson)){
            MapsBean mapsBean =  new MapsBean(mapsJson);
            MapsBean.deleteAll(MapsBean.class);
            mapsBean.save();
            setMaps(mapsBean);
            setMapsId(mapsBean.getId());
        }
        // Kept as a string, not parsed here; a missing key leaves whatever JsonUtils returns,
        // which getBenefit checks for null before parsing.
        setBenefitJson(JsonUtils.getString("benefit", json));
        setPermsZhJson(JsonUtils.getString("perms_zh", json));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor field for field;
        // adding a field means adding it at the same position in both places.
        dest.writeString(this.name);
        dest.writeLong(this.timeStart);
        dest.writeLong(this.timeEnd);
        dest.writeString(this.timeEndVisual);
        dest.writeInt(this.benefitCan);
        dest.writeInt(this.monthBuy);
        dest.writeLong(this.permsId);
        dest.writeLong(this.mapsId);
        dest.writeParcelable(this.perms, flags);
        dest.writeParcelable(this.maps, flags);
        dest.writeStringList(this.benefit);
        dest.writeStringList(this.permsZh);
        dest.writeString(this.permsZhJson);
    }

    /**
     * Reads values in exactly the order writeToParcel wrote them; benefitJson is not part of the
     * parcel, so it stays null after unparcelling.
     */
    protected ProPerms(Parcel in) {
        this.name = in.readString();
        this.timeStart = in.readLong();
        this.timeEnd = in.readLong();
        this.timeEndVisual = in.readString();
        this.benefitCan = in.readInt();
        this.monthBuy = in.readInt();
        this.permsId = in.readLong();
        this.mapsId = in.readLong();
        this.perms = in.readParcelable(Perms.class.getClassLoader());
        this.maps = in.readParcelable(MapsBean.class.getClassLoader());
        this.benefit = in.createStringArrayList();
        this.permsZh = in.createStringArrayList();
        this.permsZhJson = in.readString();
    }

    public static final Creator<ProPerms> CREATOR = new Creator<ProPerms>() {
        @Override
        public ProPerms createFromParcel(Parcel source) {
            return new ProPerms(source);
        }

        @Override
        public ProPerms[] newArray(int size) {
            return new ProPerms[size];
        }
    };

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long timeStart) {
        this.timeStart = timeStart;
    }

    public long getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(long timeEnd) {
        this.timeEnd = timeEnd;
    }

    public String getTimeEndVisual() {
        return timeEndVisual;
    }

    public void setTimeEndVisual(String timeEndVisual) {
        this.timeEndVisual = timeEndVisual;
    }

    public int getBenefitCan() {
        return benefitCan;
    }

    public void setBenefitCan(int benefitCan) {
        this.benefitCan = benefitCan;
    }

    public int getMonthBuy() {
        return monthBuy;
    }

    public void setMonthBuy(int monthBuy) {
        this.monthBuy = monthBuy;
    }

    /**
     * Lazy load: fetches by id only while the in-memory object is null and a saved id (greater
     * than 0) exists. The loaded result is cached in the field, so later calls skip the query.
     */
    public Perms getPerms() {
        if(Objects.isNull(perms) && permsId > 0) {
            perms = Perms.getById(permsId);
        }
        return perms;
    }

    public void setPerms(Perms perms) {
        this.perms = perms;
    }

    public List<String> getBenefit() {
        // When no list is set, this parses benefitJson on every call and returns a new list
        // without storing it in the field. For example, text ["a",1] becomes ["a","1"], because
        // each element goes through toString. If the JSON is malformed, the exception is printed
        // and null is returned.
        if(Objects.isNull(benefit) && !Objects.isNull(benefitJson)) {
            try {
                List<String> benefit = new ArrayList<>();
                JSONArray array = new JSONArray(benefitJson);
                for(int i = 0; i < array.length(); i++) {
                    benefit.add(array.get(i).toString());
                }
                return benefit;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return benefit;
    }

    public void setBenefit(List<String> benefit) {
        this.benefit = benefit;
    }

    public String getBenefitJson() {
        return benefitJson;
    }

    public void setBenefitJson(String benefitJson) {
        this.benefitJson = benefitJson;
    }

    public List<String> getPermsZh() {
        // Same parsing as getBenefit but over permsZhJson: it builds a fresh, uncached list each
        // call while permsZh is null, and returns null when the text is absent or malformed.
        if(Objects.isNull(permsZh) && !Objects.isNull(permsZhJson)) {
            try {
                List<String> permsZh = new ArrayList<>();
                JSONArray array = new JSONArray(permsZhJson);
                for(int i = 0; i < array.length(); i++) {
                    permsZh.add(array.get(i).toString());
                }
                return permsZh;
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return permsZh;
    }

    public void setPermsZh(List<String> permsZh) {
        this.permsZh = permsZh;
    }

    public String getPermsZhJson() {
        return permsZhJson;
    }

    public void setPermsZhJson(String permsZhJson) {
        this.permsZhJson = permsZhJson;
    }

    public long getPermsId() {
        return permsId;
    }

    public void setPermsId(long permsId) {
        this.permsId = permsId;
    }

    public MapsBean getMaps() {
        // Same lazy reload as getPerms: it queries MapsBean by mapsId only when maps is null and
        // mapsId is positive, then caches the result.
        if(Objects.isNull(maps) && mapsId > 0) {
            maps = MapsBean.getById(mapsId);
        }
        return maps;
    }

    public void setMaps(MapsBean maps) {
        this.maps = maps;
    }

    public long getMapsId() {
        return mapsId;
    }

    public void setMapsId(long mapsId) {
        this.mapsId = mapsId;
    }
}
