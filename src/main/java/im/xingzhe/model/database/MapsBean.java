/*
 * Holds the map-style catalogue: a name for the pro group and one for the classic group, plus two
 * lists of MapItem. Building one from JSON replaces every stored MapItem with the items from both
 * groups. The lists are not stored in the maps table; getPro and getClassic load them on first use
 * from map_item by map_type and keep them cached.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.util.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "maps")
public class MapsBean extends SugarRecord implements Parcelable {

    public MapsBean(){

    }

    /**
     * Both groups are read first. deleteAll runs once before either loop, so the whole map_item
     * table is replaced, not just the pro entries.
     */
    public MapsBean(JSONObject jo){
        JSONObject pro = JsonUtils.getJSONObject("pro", jo);
        JSONObject classic = JsonUtils.getJSONObject("classic", jo);
        setProName(JsonUtils.getString("name", pro));
        JSONArray proItems = JsonUtils.getJSONArray("items",pro);
        MapItem.deleteAll(MapItem.class);
        for (int i = 0; i < proItems.length(); i++) {
            JSONObject j = null;
            try {
                j = proItems.getJSONObject(i);
                // Each item is stored as soon as it is parsed; an entry that fails to parse is
                // printed and skipped while the rest are saved.
                new MapItem(j).save();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        setClassicName(JsonUtils.getString("name",classic));
        JSONArray classicItems = JsonUtils.getJSONArray("items",classic);
        for (int i = 0; i < classicItems.length(); i++) {
            JSONObject j = null;
            try {
                j = classicItems.getJSONObject(i);
                // The items are not added to the classic field here; getClassic later finds rows
                // by their own map_type value, not by the array they came from.
                new MapItem(j).save();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static MapsBean getById(long id){
        return Select.from(MapsBean.class).where(" id = ?", new String[]{"" + id}).first();
    }

    protected MapsBean(Parcel in) {
        this.pro = in.createTypedArrayList(MapItem.CREATOR);
        this.proName = in.readString();
        this.classic = in.createTypedArrayList(MapItem.CREATOR);
        this.classicName = in.readString();
    }

    public static final Parcelable.Creator<MapsBean> CREATOR = new Parcelable.Creator<MapsBean>() {
        @Override
        public MapsBean createFromParcel(Parcel source) {
            return new MapsBean(source);
        }

        @Override
        public MapsBean[] newArray(int size) {
            return new MapsBean[size];
        }
    };

    /**
     * Ignored by the ORM, so only the two names are kept in the maps table.
     */
    @Ignore
    private List<MapItem> pro;
    private String proName;
    @Ignore
    private List<MapItem> classic;
    private String classicName;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields as held, without calling getPro or getClassic, so a list that has not
        // been loaded yet is not fetched here.
        dest.writeTypedList(pro);
        dest.writeString(this.proName);
        dest.writeTypedList(classic);
        dest.writeString(this.classicName);
    }

    public List<MapItem> getPro() {
        // Loaded once by map_type "pro" and cached; setPro replaces the cache, and later database
        // changes are not picked up.
        if(pro == null){
            pro = MapItem.getByMapType("pro");
        }
        return pro;
    }

    public void setPro(List<MapItem> pro) {
        this.pro = pro;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public List<MapItem> getClassic() {
        if(classic == null){
            classic = MapItem.getByMapType("classic");
        }
        return classic;
    }

    public void setClassic(List<MapItem> classic) {
        this.classic = classic;
    }

    public String getClassicName() {
        return classicName;
    }

    public void setClassicName(String classicName) {
        this.classicName = classicName;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
