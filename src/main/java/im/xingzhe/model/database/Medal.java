/*
 * Holds one medal as a Sugar ORM row in the medal2 table, built either from a JSON object or from
 * a Parcel. The JSON constructor maps short keys onto fields and keeps the minfo array as raw text
 * in detail, which getDetailMap later turns back into an ordered url-to-description map. Static
 * queries read stored rows back, and getAll returns them newest first by start time. Sorting
 * through compareTo and equality both rest on startTime alone, so two medals that share a start
 * time compare as equal.
 */
package im.xingzhe.model.database;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.util.JsonUtils;

import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@Table(name = "medal2")
public class Medal extends SugarRecord implements Parcelable,Comparable<Medal> {

    public static final int MEDAL_LEVEL_0 = 0;
    public static final int MEDAL_LEVEL_1 = 1;
    public static final int MEDAL_LEVEL_2 = 2;
    public static final int MEDAL_LEVEL_3 = 3;


    public static final int MEDAL_LEVEL_VALUE_1 = 100 ;
    public static final int MEDAL_LEVEL_VALUE_2 = 300 ;
    public static final int MEDAL_LEVEL_VALUE_3 = 1000 ;

    /**
     * Raw JSON array text copied from minfo; read it through getDetailMap rather than directly.
     */
    private String detail;
    private String title;
    private long startTime;
    private long endTime;
    private String desc;
    private long mid;
    private String defaultPic;
    private int type;
    private long userId;
    private String expiredPic;
    private String unactivedPic;

    /**
     * Display image chosen at construction from mpic, then mmpic, then mdpic, so it can end up
     * holding the same value as defaultPic.
     */
    private String pic;

    private String mmdesc;
    private int ismm;
    private String mmtitle;

    private String eventUrl;

    public Medal() {
    }

    /**
     * Fills every field except userId, which stays 0 until setUserId is called.
     */
    public Medal(JSONObject medalObj){
        setMid(JsonUtils.getLong("mid", medalObj));
        setTitle(JsonUtils.getString("mtitle", medalObj));
        setDesc(JsonUtils.getString("mdesc",medalObj));
        setStartTime(JsonUtils.getLong("mstime",medalObj));
        setEndTime(JsonUtils.getLong("metime", medalObj));
        setType(JsonUtils.getInt("mptype", medalObj));
        setDefaultPic(JsonUtils.getString("mdpic", medalObj));
        // The array is turned back into a string so it fits a single text column; getDetailMap
        // reverses this step.
        setDetail(JsonUtils.getJSONArray("minfo",medalObj).toString());

        // Key presence, not the value, picks the source, so an mpic key wins whenever it exists,
        // even if mmpic is also present.
        if(medalObj.has("mpic")){
            setPic(JsonUtils.getString("mpic",medalObj));
        }else if(medalObj.has("mmpic")){
            setPic(JsonUtils.getString("mmpic",medalObj));
        }else{
            setPic(JsonUtils.getString("mdpic",medalObj));
        }


        setExpiredPic(JsonUtils.getString("mexpired",medalObj));
        setUnactivedPic(JsonUtils.getString("munactived",medalObj));
        setIsmm(JsonUtils.getInt("ismm",medalObj));
        setMmdesc(JsonUtils.getString("mmdesc",medalObj));
        setMmtitle(JsonUtils.getString("mmtitle",medalObj));

        setEventUrl(JsonUtils.getString("jumper",medalObj));

    }

    /**
     * Returns every stored medal ordered by the start_time column, largest value first, which is
     * the same order compareTo gives in memory.
     */
    public static List<Medal> getAll() {

        List<Medal> list = Select.from(Medal.class)
                .orderBy("start_time desc")
                .list();
        return list;
    }

    /**
     * Looks a row up by its Sugar id, not by mid; the id is bound as a string parameter and the
     * first matching row is returned.
     */
    public static  Medal getById(long id){
        Medal medal = Select.from(Medal.class)
                .where(" id = ?", new String[]{String.valueOf(id)}).first();
        return medal;
    }

    /**
     * Parses the text kept in detail into a map from each entry's url to its desc, in array order.
     * Example: an array of two objects with urls a and b gives {a=..., b=...}; a repeated url
     * keeps its first position but takes the later desc. Returns null both for an empty array and
     * when parsing throws, so callers must check for null rather than for an empty map.
     */
    public static LinkedHashMap<String,String> getDetailMap(String infoString){
        LinkedHashMap<String, String> info = new LinkedHashMap<String, String>();
        try {
            JSONArray infos = new JSONArray(infoString);
            for(int i = 0 ; i<infos.length();i++){
                JSONObject minfo = infos.getJSONObject(i);
                info.put(JsonUtils.getString("url", minfo), JsonUtils.getString("desc", minfo));
            }
            if(info.isEmpty()){
                return null;
            }else {
                return info;
            }

        }catch (Exception e){
            // Any failure, such as text that is not a JSON array, is only logged and then falls
            // through to the null return.
            e.printStackTrace();
        }

        return null;
    }

    public void setMid(long mid) {
        this.mid = mid;
    }

    public long getMid() {
        return mid;
    }

    public String getExpiredPic() {
        return expiredPic;
    }

    public void setExpiredPic(String expiredPic) {
        this.expiredPic = expiredPic;
    }

    public String getUnactivedPic() {
        return unactivedPic;
    }

    public void setUnactivedPic(String unactivedPic) {
        this.unactivedPic = unactivedPic;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getDefaultPic() {
        return defaultPic;
    }

    public void setDefaultPic(String defaultPic) {
        this.defaultPic = defaultPic;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMmdesc() {
        return mmdesc;
    }

    public int getIsmm() {
        return ismm;
    }

    public void setMmdesc(String mmdesc) {
        this.mmdesc = mmdesc;
    }

    public void setIsmm(int ismm) {
        this.ismm = ismm;
    }

    public void setMmtitle(String mmtitle) {
        this.mmtitle = mmtitle;
    }

    public String getMmtitle() {
        return mmtitle;
    }

    public String getEventUrl() {
        return eventUrl;
    }

    public void setEventUrl(String eventUrl) {
        this.eventUrl = eventUrl;
    }

    /**
     * Writes the sixteen fields in a fixed order that the Parcel constructor must read back
     * identically; the inherited Sugar id is not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.detail);
        dest.writeString(this.title);
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeString(this.desc);
        dest.writeLong(this.mid);
        dest.writeString(this.defaultPic);
        dest.writeInt(this.type);
        dest.writeLong(this.userId);
        dest.writeString(this.expiredPic);
        dest.writeString(this.unactivedPic);
        dest.writeString(this.pic);
        dest.writeString(this.mmdesc);
        dest.writeInt(this.ismm);
        dest.writeString(this.mmtitle);
        dest.writeString(this.eventUrl);
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them, so a new field has to be
     * added to both methods at the same position.
     */
    protected Medal(Parcel in) {
        this.detail = in.readString();
        this.title = in.readString();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.desc = in.readString();
        this.mid = in.readLong();
        this.defaultPic = in.readString();
        this.type = in.readInt();
        this.userId = in.readLong();
        this.expiredPic = in.readString();
        this.unactivedPic = in.readString();
        this.pic = in.readString();
        this.mmdesc = in.readString();
        this.ismm = in.readInt();
        this.mmtitle = in.readString();
        this.eventUrl = in.readString();
    }

    /**
     * Lets Android rebuild Medal objects and arrays from a Parcel through the protected
     * constructor.
     */
    public static final Creator<Medal> CREATOR = new Creator<Medal>() {
        @Override
        public Medal createFromParcel(Parcel source) {
            return new Medal(source);
        }

        @Override
        public Medal[] newArray(int size) {
            return new Medal[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    // Newer start times sort first
    @Override
    public int compareTo(@NonNull Medal another) {
        return compare(another.getStartTime(), startTime);
    }

    /**
     * Two medals are equal whenever their start times match, whatever their mid or title.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Medal){
            return startTime==((Medal) obj).getStartTime();
        }
        return false;
    }

    /**
     * Returns -1, 0 or 1 by comparing rather than subtracting, so a large gap between two long
     * times cannot overflow an int result; for example compare(5, 9) is -1.
     */
    public static int compare(long x, long y) {
        return (x < y) ? -1 : ((x == y) ? 0 : 1);
    }

}
