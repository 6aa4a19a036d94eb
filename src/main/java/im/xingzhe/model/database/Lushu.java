/*
 * Lushu is a route record stored by Sugar ORM in the lushu table; it can also be passed as a
 * Parcel and used as a SprintNav navigation target. Static queries read rows either through raw
 * SQL with fixed column lists, decoded by position in getDatas or parseCursor, or through Sugar's
 * Select builder. Factory methods fill a record from server JSON, a Google directions route or a
 * Baidu route, save the row, and then write its LushuPoint rows converted to WGS84, so a row id
 * must exist before points are stored. getImageUrl either derives a server image address or starts
 * local preview generation: buildEncodingPoints caches an encoded polyline, then a background task
 * fetches a static map, writes a PNG, stores its file URL and broadcasts ACTION_IMAGE_LOADED. The
 * Parcel constructor and writeToParcel must keep exactly the same field order.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.network.GoogleMapsApi;
import im.xingzhe.settings.AppSettings;
import im.xingzhe.task.ExecutorManager;
import im.xingzhe.lib.devices.sprint.entity.SprintNav;
import im.xingzhe.model.data.Notepoint;
import im.xingzhe.model.json.ServerLushu;
import im.xingzhe.model.json.TrackSegment;
import im.xingzhe.model.json.UserAvatarMedal;
import im.xingzhe.test.PolylineEncoder;
import im.xingzhe.util.ImageUtils;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.LushuTextFormatter;
import im.xingzhe.util.MedalUtils;
import im.xingzhe.util.CoordinateTransform;
import im.xingzhe.util.AppUtils;
import im.xingzhe.util.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Table(name = "lushu")
public class Lushu extends SugarRecord implements Parcelable, SprintNav, Serializable {

    public static final String ACTION_DOWNLOAD_LUSHU = "im.xingzhe.com.downLushu";
    /**
     * Broadcast action sent by downloadLushuImage once the preview PNG is fully written and its
     * file URL has been saved.
     */
    public static final String ACTION_IMAGE_LOADED = "im.xingzhe.com.uploadedLushuImage";

    private static String COLUMNS_ALL =
            "id, " +
            "distance, " +
            "title, " +
            "import_time, " +
            "imported, " +
            "file_name, " +
            "uuid, " +
            "server_id, " +
            "start_address, " +
            "end_address, " +
            "user_id, " +
            "image_url, " +
            "description, " +
            "server_type, " +
            "username, " +
            "user_avatar, " +
            "comment_count, " +
            "download_count, " +
            "is_collected," +
            "collect_count, " +
            "sport, " +
            "source_type, " +
            "create_time, " +
            "is_upload, " +
            "threed_lushu, " +
            "similarity_num, " +
            "is_display, " +
            "encoding_points, " +
            "waypoint_string, " +
            "notepoint_string, " +
            "altitude_string, " +
            "update_time, " +
            "need_update," +
            "level," +
            "medal_small," +
            "plate_num," +
            "is_download," +
            "upload_enable," +
            "ca_tdf_level, " +
            "style, " +
            "thumbnail," +
            "slope_thumbnail";

    /**
     * Shorter projection of 27 columns that parseCursor reads by index 0 to 26. Description,
     * addresses, username, medals, encoded points and the waypoint, notepoint and altitude strings
     * are left out, so records loaded through it have those fields null or zero.
     */
    private static String COLUMNS_LIST =
            "id, " +
            "distance, " +
            "title, " +
            "file_name, " +
            "uuid, " +
            "server_id, " +
            "user_id, " +
            "image_url, " +
            "server_type, " +
            "user_avatar, " +
            "comment_count, " +
            "download_count, " +
            "sport, " +
            "source_type, " +
            "create_time, " +
            "is_upload, " +
            "threed_lushu, " +
            "similarity_num, " +
            "is_display, " +
            "update_time, " +
            "need_update, " +
            "is_download, " +
            "upload_enable, " +
            "ca_tdf_level, " +
            "style, " +
            "thumbnail," +
            "slope_thumbnail"
            ;


    /**
     * 坐标类型
     * 0 - Google地图
     * 1 - 通过画图生成的
     * 2 - 通过导入生成的
     * 3 - 通过Baidu获取的
     */
    public static final int TYPE_UNKNOWN = -1;
    /**
     * Values of sourceType: parseLushuByGoogle sets TYPE_GOOGLE, parseLushuByBaidu and a record
     * newly created by builderLushu set TYPE_BAIDU, and TYPE_UNKNOWN matches the field's starting
     * value of -1.
     */
    public static final int TYPE_GOOGLE = 0;
    public static final int TYPE_DRAW = 1;
    public static final int TYPE_IMPORT = 2;
    public static final int TYPE_BAIDU = 3;

    /**
     * Values for the style field, which parseLushuByServer copies from the server's style key and
     * which is stored in the style column.
     */
    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_TOUR_DE_FRANCE = 1;

    /**
     * 难度类型
     * 0 - 没有
     * 1 - 环法难度HC(Hors Categorie)
     * 2 - CA1
     * 3 - CA2
     * 4 - CA3
     * 5 - CA4
     */
    public static final int CA_TDF_NONE = 0;
    /**
     * Values for caTdfLevel; parseLushuByServer copies the server's ca_tdf integer straight into
     * the field.
     */
    public static final int CA_TDF_HC = 1;
    public static final int CA_TDF_1 = 2;
    public static final int CA_TDF_2 = 3;
    public static final int CA_TDF_3 = 4;
    public static final int CA_TDF_4 = 5;

    /**
     * Shared database handle that every raw-SQL method reassigns from SugarDatabase before using
     * it.
     */
    private static SQLiteDatabase db;

    /**
     * Stays -1 (TYPE_UNKNOWN) until a parser or the server's type key sets it.
     */
    private int sourceType = -1;
    private boolean uploadEnable = true;
    private int caTdfLevel = CA_TDF_NONE;
    /**
     * Starts true, so parseLushuByServer with autoSave re-saves an existing row unless its stored
     * is_upload is false.
     */
    private boolean isUpload = true;

    private double distance; //里程长度
    private String title;
    private long importTime; //导入时间
    private boolean imported; //是否本地导入的轨迹
    private String fileName; //文件名
    private String uuid; //uuid
    private long serverId; //服务器端ID
    private String startAddress; //起点
    private String endAddress; //终点
    private long userId; //用户ID
    private String imageUrl; //轨迹预览图地址
    private String description; //描述
    private int serverType; // 1：默认，2：自己的活动
    private String username; //用户名
    private String userAvatar; //用户头像
    private int level;// 用户等级
    private String medalSmall;// 用户所佩戴勋章url，多个用“;”隔开
    private String plateNum;// 车牌号
    @Ignore
    private String proName;
    @Ignore
    List<UserAvatarMedal> userAvatarMedals;
    private int commentCount; //评论数目
    private int downloadCount; //下载次数
    private boolean isCollected; //是否被当前用户收藏
    private int collectCount; //收藏数目
    private int sport; //运动类型
    private long createTime; //创建时间
    private String threedLushu;
    private int similarityNum; //相似轨迹数量
    private boolean isDownload; //是否下载
    @Ignore
    private boolean isExport;
    @Ignore
    private TrackSegment trackSegment;
    /**
     * Raw JSON array text; getWaypointJsonArray parses it again on each call.
     */
    private String waypointString;
    private String notepointString;
    private String altitudeString;
    /**
     * Map bounds filled by the Google and Baidu parsers; they are absent from both column lists,
     * so they read 0 on records loaded by the raw-SQL queries.
     */
    private double northeastLat;
    private double northeastLng;
    private double southwestLat;
    private double southwestLng;
    private String copyrights;
    private boolean isDisplay;
    /**
     * Encoded polyline cached by buildEncodingPoints; once it is non-empty it is never rebuilt.
     */
    private String encodingPoints;
    private long updateTime;//最后修改时间
    /**
     * Set by parseLushuByServer when the server's modify_time is newer than the stored one.
     */
    private boolean needUpdate;//是否需要更新线路数据

    // 轨迹详细数据
    private double minGrade;
    private double maxGrade;
    private double avgGrade;
    private double minAltitude;
    private double maxAltitude;
    private double elevationGain;
    private double elevationLoss;

    @Ignore
    private List<LushuPoint> lushuPoints; //线路轨迹点
    @Ignore
    private List<Waypoint> wayPoints; //路书立牌

    private int  style;
    private String thumbnail;
    private String slopeThumbnail;

    /**
     * No-argument constructor used by the cursor parsers and factory methods; Sugar ORM also needs
     * it to load rows.
     */
    public Lushu() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any field added to one must be
     * added at the same position in the other. The Sugar row id is not in the parcel, so the copy
     * does not carry the row id.
     */
    protected Lushu(Parcel in) {
        distance = in.readDouble();
        title = in.readString();
        importTime = in.readLong();
        imported = in.readByte() != 0;
        fileName = in.readString();
        uuid = in.readString();
        serverId = in.readLong();
        startAddress = in.readString();
        endAddress = in.readString();
        userId = in.readLong();
        imageUrl = in.readString();
        description = in.readString();
        serverType = in.readInt();
        username = in.readString();
        userAvatar = in.readString();
        level = in.readInt();
        medalSmall = in.readString();
        plateNum = in.readString();
        proName = in.readString();
        // A list written as null by writeTypedList comes back as null here, not as an empty list.
        userAvatarMedals = in.createTypedArrayList(UserAvatarMedal.CREATOR);
        commentCount = in.readInt();
        downloadCount = in.readInt();
        isCollected = in.readByte() != 0;
        collectCount = in.readInt();
        sport = in.readInt();
        sourceType = in.readInt();
        createTime = in.readLong();
        isUpload = in.readByte() != 0;
        threedLushu = in.readString();
        similarityNum = in.readInt();
        isDownload = in.readByte() != 0;
        isExport = in.readByte() != 0;
        trackSegment = in.readParcelable(TrackSegment.class.getClassLoader());
        waypointString = in.readString();
        notepointString = in.readString();
        altitudeString = in.readString();
        northeastLat = in.readDouble();
        northeastLng = in.readDouble();
        southwestLat = in.readDouble();
        southwestLng = in.readDouble();
        copyrights = in.readString();
        isDisplay = in.readByte() != 0;
        encodingPoints = in.readString();
        updateTime = in.readLong();
        needUpdate = in.readByte() != 0;

        minGrade = in.readDouble();
        maxGrade = in.readDouble();
        avgGrade = in.readDouble();
        minAltitude = in.readDouble();
        maxAltitude = in.readDouble();
        elevationGain = in.readDouble();
        elevationLoss = in.readDouble();

        uploadEnable = in.readByte() != 0;

        lushuPoints = in.createTypedArrayList(LushuPoint.CREATOR);
        wayPoints = in.createTypedArrayList(Waypoint.CREATOR);
        caTdfLevel = in.readInt();
        style = in.readInt();
        thumbnail = in.readString();
        slopeThumbnail = in.readString();
    }

    /**
     * Parcelable factory required by Android to rebuild records from a Parcel.
     */
    public static final Creator<Lushu> CREATOR = new Creator<Lushu>() {
        @Override
        public Lushu createFromParcel(Parcel in) {
            return new Lushu(in);
        }

        @Override
        public Lushu[] newArray(int size) {
            return new Lushu[size];
        }
    };

    /**
     * Lightweight listing: displayed routes first, then newest row id first. The result comes from
     * parseCursor, so an empty table yields an immutable empty list that callers cannot add to.
     */
    public static List<Lushu> getAllList() {
        db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS_LIST + " FROM lushu order by is_display DESC, id DESC", new String[]{});
        return parseCursor(cursor);
    }

    /**
     * Same order as getAllList but with every column in COLUMNS_ALL; getDatas returns a
     * LinkedList, which is mutable and empty when there are no rows.
     */
    public static List<Lushu> getAll() {
        db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS_ALL + " FROM lushu order by is_display DESC, id DESC", new String[]{});
        return getDatas(cursor);
    }

    /**
     * Only rows that have a server id above 0, ordered with displayed routes first and then newest
     * creation time first.
     */
    public static List<Lushu> getAllUploaded() {
        db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS_ALL + " FROM lushu where server_id > 0 order by is_display DESC, create_time DESC", new String[]{});
        return getDatas(cursor);
    }

    /**
     * Narrows getAllUploaded to server_type 1, the default type that parseLushuByServer assigns
     * when search_type is absent.
     */
    public static List<Lushu> getShareLushus(){
        db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS_ALL + " FROM lushu where server_id > 0 and server_type = 1 order by is_display DESC, create_time DESC", new String[]{});
        return getDatas(cursor);
    }

    /**
     * Same filter and order as getShareLushus, but uses the shorter projection and returns an
     * immutable empty list when nothing matches.
     */
    public static List<Lushu> getShareLushuList(){
        db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery("SELECT " + COLUMNS_LIST + " FROM lushu where server_id > 0 and server_type = 1 order by is_display DESC, create_time DESC", new String[]{});
        return parseCursor(cursor);
    }

    /**
     * Displayed routes only, newest first, with full columns.
     */
    public static List<Lushu> getDisplaylushus() {
        db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery("SELECT "+ COLUMNS_ALL + " FROM lushu where is_display = 1 order by create_time DESC", new String[]{});
        return getDatas(cursor);
    }

    /**
     * Returns only row ids, oldest first, which is the reverse of the creation-time order used by
     * getDisplaylushus.
     */
    public static List<Long> getDisplayLushuIds() {
        db = SugarDatabase.getSugarDb().getDB();
        String sql = "SELECT id FROM lushu where is_display = 1 order by create_time ASC";

        Cursor cursor = db.rawQuery(sql, new String[]{});
        List<Long> lushus = new LinkedList<>();
        while (cursor.moveToNext()){
            lushus.add(cursor.getLong(0));
        }
        cursor.close();
        return lushus;
    }

    /**
     * server_id and file_name must start with the keyword, while title may contain it anywhere.
     * SQLite compares the integer server_id as text, so "12" matches server id 1234 but not 5123.
     * Any % or _ in the keyword acts as a LIKE wildcard.
     */
    public static List<Lushu> getByKeyword(String keyword) {
        db = SugarDatabase.getSugarDb().getDB();
        Cursor cursor = db.rawQuery(
                "SELECT " + COLUMNS_ALL + " FROM lushu where server_id " +
                        "like ? or title like ? or file_name like ? order by create_time ASC",
                new String[]{keyword + "%", "%" + keyword + "%", keyword + "%"}
        );
        return getDatas(cursor);
    }

    /**
     * Decodes rows laid out as COLUMNS_ALL, reading each value by its fixed index, and closes the
     * cursor. It is synchronized on Lushu.class. The flags is_collected, is_upload, is_display and
     * is_download are true only for the value 1, while need_update and upload_enable are true for
     * any non-zero value.
     */
    private synchronized static List<Lushu> getDatas(Cursor cursor) {
        List<Lushu> lushus = new LinkedList<>();
        while (cursor.moveToNext()) {
            Lushu lushu = new Lushu();
            lushu.setId(cursor.getLong(0));
            lushu.setDistance(cursor.getDouble(1));
            lushu.setTitle(cursor.getString(2));
            lushu.setImportTime(cursor.getLong(3));
            lushu.setImported(cursor.getInt(4) == 1);
            lushu.setFileName(cursor.getString(5));
            lushu.setUuid(cursor.getString(6));
            lushu.setServerId(cursor.getLong(7));
            lushu.setStartAddress(cursor.getString(8));
            lushu.setEndAddress(cursor.getString(9));
            lushu.setUserId(cursor.getLong(10));
            lushu.setImageUrl(cursor.getString(11));
            lushu.setDescription(cursor.getString(12));
            lushu.setServerType(cursor.getInt(13));
            lushu.setUsername(cursor.getString(14));
            lushu.setUserAvatar(cursor.getString(15));
            lushu.setCommentCount(cursor.getInt(16));
            lushu.setDownloadCount(cursor.getInt(17));
            lushu.setIsCollected(cursor.getInt(18) == 1 ? true : false);
            lushu.setCollectCount(cursor.getInt(19));
            lushu.setSport(cursor.getInt(20));
            lushu.setSourceType(cursor.getInt(21));
            lushu.setCreateTime(cursor.getLong(22));
            lushu.setIsUpload(cursor.getInt(23) == 1 ? true : false);
            lushu.setThreedLushu(cursor.getString(24));
            lushu.setSimilarityNum(cursor.getInt(25));
            lushu.setDisplay(cursor.getInt(26) == 1 ? true : false);
            lushu.setEncodingPoints(cursor.getString(27));
            // Assigned directly because the only setter for this field takes a JSONArray, and the
            // column already holds JSON text.
            lushu.waypointString = cursor.getString(28);
            lushu.notepointString = cursor.getString(29);
            lushu.setAltitudeString(cursor.getString(30));
            lushu.setUpdateTime(cursor.getInt(31));
            lushu.setNeedUpdate(cursor.getInt(32) == 0 ? false : true);
            lushu.setLevel(cursor.getInt(33));
            lushu.setMedalSmall(cursor.getString(34));
            lushu.setPlateNum(cursor.getString(35));
            lushu.setIsDownload(cursor.getInt(36) == 1 ? true : false);
            lushu.setUploadEnable(cursor.getInt(37) == 0 ? false : true);
            lushu.setCaTdfLevel(cursor.getInt(38));
            lushu.setStyle(cursor.getInt(39));
            lushu.setThumbnail(cursor.getString(40));
            lushu.setSlopeThumbnail(cursor.getString(41));
            lushus.add(lushu);
        }
        cursor.close();
        return lushus;
    }

    /**
     * Decodes rows laid out as COLUMNS_LIST. It reads the count first to size the ArrayList; when
     * the count is zero it returns Collections.emptyList(), which is immutable. The cursor is
     * closed in both cases.
     */
    private static List<Lushu> parseCursor(Cursor cursor) {
        final int count = cursor.getCount();
        List<Lushu> lushuList = null;
        if(count > 0) {
            lushuList = new ArrayList<>(count);
            while (cursor.moveToNext()) {
                Lushu lushu = new Lushu();
                lushu.setId(cursor.getLong(0));
                lushu.setDistance(cursor.getDouble(1));
                lushu.setTitle(cursor.getString(2));
                lushu.setFileName(cursor.getString(3));
                lushu.setUuid(cursor.getString(4));
                lushu.setServerId(cursor.getLong(5));
                lushu.setUserId(cursor.getLong(6));
                lushu.setImageUrl(cursor.getString(7));
                lushu.setServerType(cursor.getInt(8));
                lushu.setUserAvatar(cursor.getString(9));
                lushu.setCommentCount(cursor.getInt(10));
                lushu.setDownloadCount(cursor.getInt(11));
                lushu.setSport(cursor.getInt(12));
                lushu.setSourceType(cursor.getInt(13));
                lushu.setCreateTime(cursor.getLong(14));
                lushu.setIsUpload(cursor.getInt(15) == 0 ? false : true);
                lushu.setThreedLushu(cursor.getString(16));
                lushu.setSimilarityNum(cursor.getInt(17));
                lushu.setDisplay(cursor.getInt(18) == 0 ? false : true);
                lushu.setUpdateTime(cursor.getLong(19));
                lushu.setNeedUpdate(cursor.getInt(20) == 0 ? false : true);
                lushu.setIsDownload(cursor.getInt(21) == 0 ? false : true);
                lushu.setUploadEnable(cursor.getInt(22) == 0 ? false : true);
                lushu.setCaTdfLevel(cursor.getInt(23));
                lushu.setStyle(cursor.getInt(24));
                lushu.setThumbnail(cursor.getString(25));
                lushu.setSlopeThumbnail(cursor.getString(26));
                lushuList.add(lushu);
            }
        } else {
            lushuList = Collections.emptyList();
        }
        cursor.close();
        return lushuList;
    }

    /**
     * Writes only source_type and is_upload on the stored row through direct SQL. The parameters
     * shadow the fields, so this object's own sourceType and isUpload stay unchanged. Returns
     * false for an unsaved record, or when no row has this id.
     */
    public boolean updateOldVersion(int sourceType, boolean isUpload) {
        if (this.getId() == null) return false;
        db = SugarDatabase.getSugarDb().getDB();
        String where = "id=?";
        String[] whereArgs = {String.valueOf(getId())};
        ContentValues cv = new ContentValues();
        cv.put("source_type", sourceType);
        cv.put("is_upload", isUpload);
        return db.update("lushu", cv, where, whereArgs) > 0;
    }

    /**
     * 根据服务器返回数据构建对象
     * @param autoSave 是否自动保存到数据库()
     */
    public static Lushu parseLushuByServer(JSONObject jsonObject, boolean autoSave) {
        // Looks up the local row by server id and search_type when search_type is present,
        // otherwise takes the newest row with that server id. If none matches, a new unsaved
        // record is created. Most keys below are applied only when present, so absent keys keep
        // the local values.
        long lushuId = JsonUtils.getLong("id", jsonObject);
        Lushu lushu;
        if (jsonObject.has("search_type")) {
            lushu = getByServerIdAndServerType(lushuId, JsonUtils.getInt("search_type", jsonObject));
        } else {
            lushu = getByServerId(lushuId);
        }
        if (lushu == null) {
            lushu = new Lushu();
            lushu.setServerId(lushuId);
        }
        if (jsonObject.has("uuid")) {
            lushu.setUuid(JsonUtils.getString("uuid", jsonObject));
        }
        if (jsonObject.has("user_id")) {
            lushu.setUserId(JsonUtils.getLong("user_id", jsonObject));
        }
        if (jsonObject.has("user_name")) {
            lushu.setUsername(JsonUtils.getString("user_name", jsonObject));
        }
        if (jsonObject.has("user_pic")) {
            lushu.setUserAvatar(JsonUtils.getString("user_pic", jsonObject));
        }
        if (jsonObject.has("ulevel")) {
            lushu.setLevel(JsonUtils.getInt("ulevel", jsonObject));
        }
        if (jsonObject.has("pro_name")) {
            lushu.proName = JsonUtils.getString("pro_name", jsonObject);
        }
        // Unlike the neighbouring keys this one is not checked with has(), so plateNum always
        // takes whatever JsonUtils.getString returns, including for a missing key.
        lushu.setPlateNum(JsonUtils.getString("license_number", jsonObject));
        if (jsonObject.has("medal_small")) {
            JSONArray medalsJsonArray = JsonUtils.getJSONArray("medal_small", jsonObject);
            if (medalsJsonArray != null) {
                List<UserAvatarMedal> medals = MedalUtils.parseUserAvatarMedals(medalsJsonArray);
                // Joins the medal URLs with ";" and no trailing separator: URLs a, b and c become
                // "a;b;c", and an empty list gives "". A null result from MedalUtils clears
                // medalSmall.
                String medalStr = "";
                if (medals != null) {
                    for (int j = 0; j < medals.size(); j++) {
                        if (j == medals.size() - 1)
                            medalStr += medals.get(j).getUrl();
                        else
                            medalStr += medals.get(j).getUrl() + ";";
                    }
                    lushu.setMedalSmall(medalStr);
                } else {
                    lushu.setMedalSmall(null);
                }
                lushu.setUserAvatarMedals(medals);
            }
        }
        if (jsonObject.has("title")) {
            lushu.setTitle(JsonUtils.getString("title", jsonObject));
        }
        if (jsonObject.has("desc")) {
            lushu.setDescription(JsonUtils.getString("desc", jsonObject));
        }
        if (jsonObject.has("distance")) {
            lushu.setDistance(JsonUtils.getDouble("distance", jsonObject));
        }
        if (jsonObject.has("image")) {
            lushu.setImageUrl(JsonUtils.getString("image", jsonObject));
        }
        if (jsonObject.has("type")) {
            lushu.setSourceType(JsonUtils.getInt("type", jsonObject));
        }
        if (jsonObject.has("sport")) {
            lushu.setSport(JsonUtils.getInt("sport", jsonObject));
        }
        if (jsonObject.has("comment_num")) {
            lushu.setCommentCount(JsonUtils.getInt("comment_num", jsonObject));
        }
        if (jsonObject.has("download_time")) {
            lushu.setDownloadCount(JsonUtils.getInt("download_time", jsonObject));
        }
        if (jsonObject.has("is_collect")) {
            lushu.setIsCollected(JsonUtils.getBoolean("is_collect", jsonObject));
        }
        if (jsonObject.has("collect_num")) {
            lushu.setCollectCount(JsonUtils.getInt("collect_num", jsonObject));
        }
        if (jsonObject.has("create_time")) {
            // The server sends seconds and createTime holds milliseconds, so 1500000000 is stored
            // as 1500000000000.
            lushu.setCreateTime(JsonUtils.getLong("create_time", jsonObject) * 1000);
        }
        if (jsonObject.has("threed_lushu")) {
            lushu.setThreedLushu(JsonUtils.getString("threed_lushu", jsonObject));
        }
        if (jsonObject.has("modify_time")) {
            // oldTime comes from getUpdateTime, so it falls back to createTime/1000 when no update
            // time is stored. needUpdate can only turn on, and only for rows already saved
            // locally: with a stored time of 100 and a server time of 120 it becomes true. A later
            // call never clears it.
            long oldTime = lushu.getUpdateTime();
            long newTime = JsonUtils.getLong("modify_time", jsonObject);
            lushu.setUpdateTime(newTime);
            Long id = lushu.getId();
            if (!lushu.isNeedUpdate() && id != null) {
                lushu.setNeedUpdate(newTime > oldTime);
            }
        }
        if (jsonObject.has("is_download")) {
            lushu.setIsDownload(JsonUtils.getInt("is_download", jsonObject) == 1);
        }
        if (jsonObject.has("is_export")) {
            lushu.setIsExport(JsonUtils.getInt("is_export", jsonObject) == 1);
        }
        // The "point" array is read without a has() check; it is stored as text and reused below
        // to rebuild the Waypoint rows.
        JSONArray jsonArray = JsonUtils.getJSONArray("point", jsonObject);
        if (jsonArray != null) {
            lushu.waypointString = jsonArray.toString();
        }
        // The same search_type that chose the lookup above becomes the server type; without it the
        // record is typed 1.
        if (jsonObject.has("search_type")) {
            lushu.setServerType(JsonUtils.getInt("search_type", jsonObject));
        } else {
            lushu.setServerType(1);
        }
        if (jsonObject.has("similarity_num")) {
            lushu.setSimilarityNum(JsonUtils.getInt("similarity_num", jsonObject));
        }
        if (jsonObject.has("segment")) {
            final String segmentStr = JsonUtils.getString("segment", jsonObject);
            // Parsed with fastjson from the segment string; trackSegment is @Ignore, so it is
            // returned and parcelled but never stored.
            lushu.setTrackSegment(JSON.parseObject(segmentStr, TrackSegment.class));
        }

        if (jsonObject.has("min_altitude")) {
            lushu.setMinAltitude(JsonUtils.getDouble("min_altitude", jsonObject));
        }

        if (jsonObject.has("max_altitude")) {
            lushu.setMaxAltitude(JsonUtils.getDouble("max_altitude", jsonObject));
        }

        if (jsonObject.has("min_grade")) {
            lushu.setMinGrade(JsonUtils.getDouble("min_grade", jsonObject));
        }

        if (jsonObject.has("max_grade")) {
            lushu.setMaxGrade(JsonUtils.getDouble("max_grade", jsonObject));
        }

        if (jsonObject.has("avg_grade")) {
            lushu.setAvgGrade(JsonUtils.getDouble("avg_grade", jsonObject));
        }

        if (jsonObject.has("elevation_gain")) {
            lushu.setElevationGain(JsonUtils.getDouble("elevation_gain", jsonObject));
        }

        if (jsonObject.has("elevation_loss")) {
            lushu.setElevationLoss(JsonUtils.getDouble("elevation_loss", jsonObject));
        }

        if (jsonObject.has("ca_tdf")) {
            lushu.setCaTdfLevel(JsonUtils.getInt("ca_tdf", jsonObject));
        }

        if (jsonObject.has("thumbnail")) {
            lushu.setThumbnail(JsonUtils.getString("thumbnail", jsonObject));
        }

        if (jsonObject.has("slope_thumbnail")) {
            lushu.setSlopeThumbnail(JsonUtils.getString("slope_thumbnail", jsonObject));
        }

        if (jsonObject.has("style")) {
            lushu.setStyle(JsonUtils.getInt("style", jsonObject));
        }

        // Only a record that already had a local row is saved. A newly created one is returned
        // unsaved even when autoSave is true. Its waypoints are replaced only when the point array
        // is non-empty; a malformed entry is skipped and the rest are still saved.
        if (lushu.getId() != null && lushu.isUpload() && autoSave) {
            lushu.save();
            long lushuRowId = lushu.getId();
            if (jsonArray != null && jsonArray.length() >0) {
                Waypoint.deleteByLushuId(lushuRowId);
                for (int i=0; i<jsonArray.length(); i++) {
                    try {
                        JSONObject object = jsonArray.getJSONObject(i);
                        Waypoint waypoint = new Waypoint(object);
                        waypoint.setLushuId(lushuRowId);
                        waypoint.save();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return lushu;
    }

    /**
     * Starts a new record for the current user with a random uuid, server type 1, sport 3 and the
     * current time. The title is built by LushuTextFormatter from this partly filled record,
     * before the distance and addresses are parsed.
     */
    public static Lushu parseLushuByGoogle(JSONObject googleJsonObject) {
        Lushu lushu = new Lushu();
        lushu.setUuid(UUID.randomUUID().toString());
        lushu.setUserId(AppSettings.getInstance().getUserId());
        lushu.setServerType(1);
        lushu.setCreateTime(System.currentTimeMillis());
        lushu.setSport(3);

        String title = LushuTextFormatter.getLushuTitle(App.getInstance(), lushu);
        lushu.setTitle(title);
        return parseLushuByGoogle(googleJsonObject, lushu);
    }

    public static Lushu parseLushuByGoogle(JSONObject googleJsonObject, Lushu lushu) {
        lushu.setImported(false);
        lushu.setSourceType(TYPE_GOOGLE);
        if (googleJsonObject.has("bounds")) {
            JSONObject bounds = JsonUtils.getJSONObject("bounds", googleJsonObject);
            if (bounds != null && bounds.has("northeast")) {
                JSONObject northeastObject = JsonUtils.getJSONObject("northeast", bounds);
                lushu.setNortheastLat(JsonUtils.getDouble("lat", northeastObject));
                lushu.setNortheastLng(JsonUtils.getDouble("lng", northeastObject));
            }
            if (bounds != null && bounds.has("southwest")) {
                JSONObject southwestOBject = JsonUtils.getJSONObject("southwest", bounds);
                lushu.setSouthwestLat(JsonUtils.getDouble("lat", southwestOBject));
                lushu.setSouthwestLng(JsonUtils.getDouble("lng", southwestOBject));
            }
        }
        if (googleJsonObject.has("copyrights")) {
            lushu.setCopyrights(JsonUtils.getString("copyrights", googleJsonObject));
        }
        // Sums legs[i].distance.value only for legs that have a steps array; legs of 1200 and 800
        // give 2000. If the total stays 0, any distance already on the record is kept.
        double totalDistance = 0;
        List<LatLng> latLngList = new ArrayList<>();
        JSONArray legsJsonArray = JsonUtils.getJSONArray("legs", googleJsonObject);
        if (legsJsonArray != null) {
            for (int i = 0; i < legsJsonArray.length(); i++) {
                try {
                        JSONObject legsJsonObject = legsJsonArray.getJSONObject(i);
                        JSONArray stepJsonArray = JsonUtils.getJSONArray("steps", legsJsonObject);
                        if (stepJsonArray != null) {
                            for(int j = 0; j < stepJsonArray.length(); j++) {
                                JSONObject stepJsonObject = stepJsonArray.getJSONObject(j);
                                JSONObject polylineJsonObject = stepJsonObject.getJSONObject("polyline");
                                String encodedPolylineStr = polylineJsonObject.getString("points");
                                latLngList.addAll(AppUtils.decodePolyline(encodedPolylineStr));
                            }
                            //算出路线总里程长度
                            if (legsJsonObject.has("distance")) {
                                JSONObject distanceJsonObject = legsJsonObject.getJSONObject("distance");
                                double distanceV = distanceJsonObject.getDouble("value");
                                totalDistance += distanceV;
                            }
                        }
                        // The start address comes from leg 0 and the end address from the last
                        // leg, so a single-leg route supplies both.
                        if (legsJsonObject.has("start_address") && i == 0) {
                            String address = simplifyAddress(JsonUtils.getString("start_address", legsJsonObject));
                            lushu.setStartAddress(address);
                        }
                        if (legsJsonObject.has("end_address") && i == legsJsonArray.length() - 1) {
                            String address = simplifyAddress(JsonUtils.getString("end_address", legsJsonObject));
                            lushu.setEndAddress(address);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }
        }
        if (totalDistance > 0) {
            lushu.setDistance(totalDistance);
        }
        // Saved before the points are built because each LushuPoint needs the row id; on a new
        // record this save assigns the id.
        lushu.save();
        List<LushuPoint> points = new ArrayList<>();
        // Old points are deleted only when new ones were decoded, so a route with no decodable
        // polylines keeps its previous points and savePoints receives an empty list.
        if (latLngList.size() > 0) {
            LushuPoint.deleteByLushuId(lushu.getId());
            for (LatLng rawPoint : latLngList) {
                // The decoded coordinates are converted with toWgs84 before storage;
                // downloadLushuImage treats stored points as WGS84.
                LatLng point = CoordinateTransform.toWgs84(rawPoint);
                LushuPoint latLngModel = new LushuPoint();
                latLngModel.setLushuId(lushu.getId());
                latLngModel.setLatlng(point);
                points.add(latLngModel);
            }
        }
        LushuPoint.savePoints(points);
        return lushu;
    }

    /**
     * Cuts the text at the "邮政编码" (postal code) marker when it appears after position 0, removes
     * every "中国" and trims, so "中国浙江省杭州市 邮政编码: 310000" becomes "浙江省杭州市". Empty or null input gives
     * "".
     */
    private static String simplifyAddress(String originalAddress) {
        if (TextUtils.isEmpty(originalAddress)) {
            return "";
        }

        int start = originalAddress.indexOf("邮政编码");
        if (start > 0) {
            originalAddress = originalAddress.substring(0, start);
        }
        return originalAddress.replaceAll("中国", "").trim();
    }

    /**
     * Fills the record from a Baidu route object: distance, then for each step its origin, its
     * path points and its destination, in that order. A JSONException stops the loop but keeps the
     * points collected so far, and the record is still saved.
     */
    public static Lushu parseLushuByBaidu(JSONObject json, Lushu lushu) {
        lushu.setImported(false);
        lushu.setSourceType(TYPE_BAIDU);
        List<LatLng> latLngList = new ArrayList<>();
        try {
            lushu.setDistance(JsonUtils.getDouble("distance", json));
            JSONArray jsonSteps = JsonUtils.getJSONArray("steps", json);
            if (jsonSteps != null) {
                for (int i = 0; i < jsonSteps.length(); i++) {
                    JSONObject originJson = jsonSteps.getJSONObject(i).getJSONObject("stepOriginLocation");
                    LatLng origin = new LatLng(Double.valueOf(originJson.getString("lat")), Double.valueOf(originJson.getString("lng")));

                    JSONObject destinationJson = jsonSteps.getJSONObject(i).getJSONObject("stepDestinationLocation");
                    LatLng destination = new LatLng(Double.valueOf(destinationJson.getString("lat")), Double.valueOf(destinationJson.getString("lng")));

                    List<LatLng> path = AppUtils.parseLatLngList(jsonSteps.getJSONObject(i).getString("path"));
                    latLngList.add(origin);
                    latLngList.addAll(path);
                    latLngList.add(destination);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The first save provides the row id for the points; the second save, after the loop,
        // stores the bounds computed from the converted points.
        lushu.save();

        List<LushuPoint> points = new ArrayList<>();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        if (latLngList.size() > 0) {
            LushuPoint.deleteByLushuId(lushu.getId());
            for (LatLng rawPoint : latLngList) {
                // The steps give coordinates in BD-09; each point is converted to WGS84 before it
                // is stored and before it is added to the bounds.
                LatLng point = CoordinateTransform.bd09ToWgs84(rawPoint);
                boundsBuilder.include(point);
                LushuPoint latLngModel = new LushuPoint();
                latLngModel.setLushuId(lushu.getId());
                latLngModel.setLatlng(point);
                points.add(latLngModel);
            }
        }
        LushuPoint.savePoints(points);
        final LatLngBounds bounds = boundsBuilder.build();
        lushu.setNortheastLat(bounds.northeast.latitude);
        lushu.setNortheastLng(bounds.northeast.longitude);
        lushu.setSouthwestLat(bounds.southwest.latitude);
        lushu.setSouthwestLng(bounds.southwest.longitude);

        lushu.save();
        return lushu;
    }

    /*
    * 生成线路编码点，用于获取线路图片
    * */
    private boolean buildEncodingPoints() {
        // Requires a saved row. A cached encoding is returned as success without encoding again;
        // otherwise the points are encoded, the whole record is saved, and the method returns
        // false when the encoding came out empty.
        if (this.getId() == null) return false;
        if (!TextUtils.isEmpty(encodingPoints)) return true;
        encodingPoints = PolylineEncoder.encodePolyline(LushuPoint.getLatLngForGoogleStaticMap(this.getId()));
        save();
        return !TextUtils.isEmpty(encodingPoints);
    }

    /**
     * Schedules the image download on the ExecutorManager pool only when an encoded polyline is
     * available, so the network and file work run off the calling thread.
     */
    public void uplaodLoadImage() {
        if (!buildEncodingPoints()) return;
        ExecutorManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                downloadLushuImage();
            }
        });
    }

    /**
     * Builds the map markers: every waypoint if the route has any, otherwise the first and last
     * track point, otherwise none. Each marker is converted to GCJ-02, and the markers are sent
     * with encodingPoints to GoogleMapsApi.getStaticMap.
     */
    private void downloadLushuImage() {
        //这里构建的是GCJ02的坐标
        List<LatLng> vertexLatLngs = new ArrayList<>();
        if (this.getId() != null) {
            List<Waypoint> waypoints = Waypoint.getByLushuId(this.getId());
            if (waypoints != null && waypoints.size() > 0) {
                for (Waypoint waypoint : waypoints) {
                    //这里获取的是wgs84的坐标，需要转换到gcj02坐标系
                    vertexLatLngs.add(CoordinateTransform.toGcj02(waypoint.getLatLng()));
                }
            } else {
                List<LushuPoint> lushuPoints = LushuPoint.getByLushuId(this.getId());
                if (lushuPoints != null && lushuPoints.size() > 0) {
                    vertexLatLngs.add(CoordinateTransform.toGcj02(lushuPoints.get(0).getLatLng()));
                    vertexLatLngs.add(CoordinateTransform.toGcj02(lushuPoints.get(lushuPoints.size()-1).getLatLng()));
                }
            }
        }

        GoogleMapsApi.getStaticMap(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    InputStream is = response.body().byteStream();
                    String path = FileUtils.buildExternalDirectoryPath("lushu/image/");
                    // With no external directory the method returns early; the finally block still
                    // closes the body and no image URL is set.
                    if (path == null) return;
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    // A .nomedia file is placed in the image folder, which keeps the media scanner
                    // from listing these PNGs.
                    FileUtils.createNoMediaFile(dir);
                    path = path + Lushu.this.uuid +  ".png";
                    File file = new File(path);
                    FileOutputStream fos = new FileOutputStream(file);
                    try {
                        // Copies the body in 1 KB chunks. The stream is closed even when a read
                        // fails, and the outer catch then skips setting the URL and the broadcast.
                        byte[] buffer = new byte[1024];
                        int len;
                        while ((len = is.read(buffer)) != -1) {
                            fos.write(buffer, 0, len);
                        }
                    } finally {
                        fos.close();
                    }

                    // imageUrl is set only after the whole stream is written. Saving it stops
                    // getImageUrl from starting generation again, and the broadcast tells
                    // listeners to reload. A stored route gets it on its stored row, not this
                    // copy, which an upload meanwhile (its server id) would otherwise lose.
                    Lushu.this.imageUrl = "file://" + FileUtils.buildExternalDirectoryPath("lushu/image/") + Lushu.this.uuid +  ".png";
                    Lushu stored = getId() != null ? Lushu.getById(getId()) : null;
                    if (stored != null) {
                        stored.imageUrl = imageUrl;
                        stored.save();
                    } else {
                        Lushu.this.save();
                    }
                    App.getInstance().sendBroadcast(new Intent(Lushu.ACTION_IMAGE_LOADED));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on every path, including the early return, so the response body is
                    // always released.
                    response.body().close();
                }
            }
        }, encodingPoints, vertexLatLngs);

    }
    /**
     * Matches both trailid and type from a server listing and returns the first matching row, in
     * no stated order.
     */
    public static Lushu getByServer(ServerLushu lushu) {
        long serverId = lushu.getTrailid();
        int serverType = lushu.getType();
        List<Lushu> list = Select.from(Lushu.class).where("server_id = ? and server_type = ?", new String[]{String.valueOf(serverId), String.valueOf(serverType)}).list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Returns the newest row by create_time when several share the server id, or null when none
     * do.
     */
    public static Lushu getByServerId(long serverId) {
        List<Lushu> list = Select.from(Lushu.class).where("server_id = ? order by create_time DESC", new String[]{String.valueOf(serverId)}).list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Same as getByServerId but also filters on server type, the lookup parseLushuByServer uses
     * when search_type is present.
     */
    public static Lushu getByServerIdAndServerType(long serverId, int serverType) {
        List<Lushu> list = Select.from(Lushu.class).where("server_id = ? and server_type = ? order by create_time DESC",
                new String[]{String.valueOf(serverId), String.valueOf(serverType)}).list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * 构建对象
     *
     * @param data 数据
     * @throws JSONException 异常
     */
    public static Lushu builderLushu(JSONObject data, Lushu lushu) throws JSONException {
        // A null record gets fresh defaults for the current user: not imported, TYPE_BAIDU, empty
        // title, random uuid and the current time.
        if (lushu == null) {
            lushu = new Lushu();

            lushu.setImported(false);
            lushu.setCreateTime(System.currentTimeMillis());
            lushu.setSourceType(TYPE_BAIDU);
            lushu.setTitle("");
            lushu.setUuid(UUID.randomUUID().toString());
            lushu.setUserId(AppSettings.getInstance().getUserId());
        }

        JSONObject object = data.getJSONObject("info");
        // 声明信息
        final String copyrights = object.getJSONObject("copyright").getString("text");
        lushu.setCopyrights(copyrights);
        // 路线距离
        final JSONObject jsonObject = data.getJSONObject("result").getJSONArray("routes").getJSONObject(0);
        // The distance is added to the existing value, so calling again with the same record sums
        // the routes: 5000 plus 3200 gives 8200.
        lushu.setDistance(lushu.getDistance() + jsonObject.getDouble("distance"));
        final JSONArray steps = jsonObject.getJSONArray("steps");

        // save() returns the row id used by the points. Existing points are not deleted here, so
        // repeated calls append more points.
        final long lushuId = lushu.save();

        for (int i = 0; i < steps.length(); i++) {
            // Each step's path is a ";"-separated list of "lng,lat" pairs, so
            // "116.40,39.91;116.41,39.92" yields two points.
            final String[] path = steps.getJSONObject(i).getString("path").split(";");
            parsePoint(path, lushuId);
        }
        return lushu;
    }

    /**
     * 解析坐标
     */
    private static void parsePoint(String[] path, long lushuId) {
        // Each pair holds longitude first. Points go from BD-09 to GCJ-02 and then to WGS84 before
        // they are saved as one batch. A non-numeric or incomplete pair throws an unchecked
        // exception, which leaves builderLushu.
        List<LushuPoint> list = new ArrayList<>();
        for (int i = 0; i < path.length; ++i) {
            final String[] item = path[i].split(",");
            LushuPoint point = new LushuPoint();
            // 路线点数据
            double lat = Double.parseDouble(item[1]);
            double lng = Double.parseDouble(item[0]);
            LatLng latLng = new LatLng(lat, lng);

            // 转换算法
            LatLng gcj = CoordinateTransform.bd09ToGcj02(latLng);
            point.setLatlng(CoordinateTransform.toWgs84(gcj));
            point.setLushuId(lushuId);
            list.add(point);
        }
        LushuPoint.savePoints(list);
    }

    /**
     * Rows of this user or with user_id 0 that are displayed, oldest first.
     */
    public static List<Lushu> getDisplays(long userId) {
        return Select.from(Lushu.class)
                .where("( user_id = ? or user_id = 0 ) and is_display = 1", new String[]{String.valueOf(userId)})
                .orderBy("create_time ASC")
                .list();
    }

    /**
     * Returns the row with this id, or null; downloadLushuImage uses it to update the stored copy.
     */
    public static Lushu getById(long id) {
        List<Lushu> list = Select.from(Lushu.class).where(" id = ?", new String[]{String.valueOf(id)}).list();
        if (list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    /**
     * Rows of this user plus rows with user_id 0, oldest first.
     */
    public static List<Lushu> getByUser(long userId) {
        return Select.from(Lushu.class).where(" user_id = ? or user_id = 0", new String[]{String.valueOf(userId)})
                .orderBy("create_time ASC").list();
    }

    /**
     * Rows never given a server id, for every user.
     */
    public static List<Lushu>getUnuploads() {
        return Select.from(Lushu.class).where("server_id = 0", new String[]{}).list();
    }

    /**
     * Counts this user's and user-less rows that have no server id.
     */
    public static long getUnuploadConut(long userId) {
        return Select.from(Lushu.class).where(" ( user_id = ? or user_id = 0 ) and server_id = 0", new String[]{String.valueOf(userId)}).count();
    }


    /**
     * The navigation id is the local row id, which is null for an unsaved record.
     */
    @Override
    public Long getNavId() {
        return getId();
    }

    /**
     * Boxes the server id, which is 0 for a route that has not been uploaded.
     */
    @Override
    public Long getNavServerId() {
        return getServerId();
    }

    /**
     * Counts the same rows that getByUser returns.
     */
    public static long getCountByUser(long userId) {
        return Select.from(Lushu.class).where(" user_id = ? or user_id = 0", new String[]{String.valueOf(userId)}).count();
    }

    public int getStyle() {
        return style;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getSlopeThumbnail() {
        return slopeThumbnail;
    }

    public void setSlopeThumbnail(String slopeThumbnail) {
        this.slopeThumbnail = slopeThumbnail;
    }

    public String getEncodingPoints() {
        return encodingPoints;
    }

    public void setEncodingPoints(String encodingPoints) {
        this.encodingPoints = encodingPoints;
    }

    public boolean isDisplay() {
        return isDisplay;
    }

    public void setDisplay(boolean display) {
        isDisplay = display;
    }


    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public int getServerType() {
        return serverType;
    }

    public void setServerType(int serverType) {
        this.serverType = serverType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * With a stored URL, returns it with "?t=" and getUpdateTime() appended; this is not saved.
     * Without one, an uploaded route of type 1 or 2 derives the address from uuid: type 1, uuid
     * abc and update time 1700000 give the route image address for abc plus "?t=1700000". A route
     * without a server id starts preview generation and returns null for now.
     */
    public String getImageUrl() {
        String url = imageUrl;
        if (url == null) {
            if (this.serverId > 0) {
                if (this.serverType == 1) {
                    url = ImageUtils.getLushuImageUrl(uuid) + "?t=" + getUpdateTime();
                } else if (this.serverType == 2) {
                    url = ImageUtils.getWorkoutImageUrl(uuid) + "?t=" + getUpdateTime();
                }
            } else {
                uplaodLoadImage();
            }
            // Only the image_url column is written, so a record loaded through the shorter column
            // list does not overwrite the row's other columns with its unloaded defaults; the
            // field itself stays null.
            if (getId() != null) {
                db = SugarDatabase.getSugarDb().getDB();
                String       where = "id=?";
                String[]     whereArgs = {String.valueOf(getId())};
                ContentValues cv       = new ContentValues();
                cv.put("image_url", url);
                db.update("lushu", cv, where, whereArgs);
            }
        } else {
            url += "?t=" + getUpdateTime();     // 添加时间戳
        }

        return url;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getStartAddress() {
        return startAddress;
    }

    public void setStartAddress(String startAddress) {
        this.startAddress = startAddress;
    }

    public String getEndAddress() {
        return endAddress;
    }

    public void setEndAddress(String endAddress) {
        this.endAddress = endAddress;
    }


    public double getNortheastLat() {
        return northeastLat;
    }

    public void setNortheastLat(double northeastLat) {
        this.northeastLat = northeastLat;
    }

    public double getNortheastLng() {
        return northeastLng;
    }

    public void setNortheastLng(double northeastLng) {
        this.northeastLng = northeastLng;
    }

    public double getSouthwestLat() {
        return southwestLat;
    }

    public void setSouthwestLat(double southwestLat) {
        this.southwestLat = southwestLat;
    }

    public double getSouthwestLng() {
        return southwestLng;
    }

    public void setSouthwestLng(double southwestLng) {
        this.southwestLng = southwestLng;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public String getCopyrights() {
        return copyrights;
    }

    public void setCopyrights(String copyrights) {
        this.copyrights = copyrights;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public long getImportTime() {
        return importTime;
    }

    public void setImportTime(long importTime) {
        this.importTime = importTime;
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public long getServerId() {
        return serverId;
    }

    public void setServerId(long serverId) {
        this.serverId = serverId;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getMedalSmall() {
        return medalSmall;
    }

    public void setMedalSmall(String medalSmall) {
        this.medalSmall = medalSmall;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public void setPlateNum(String plateNum) {
        this.plateNum = plateNum;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public List<UserAvatarMedal> getUserAvatarMedals() {
        return userAvatarMedals;
    }

    public void setUserAvatarMedals(List<UserAvatarMedal> userAvatarMedals) {
        this.userAvatarMedals = userAvatarMedals;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public boolean isCollected() {
        return isCollected;
    }

    public void setIsCollected(boolean isCollected) {
        this.isCollected = isCollected;
    }

    public int getCollectCount() {
        return collectCount;
    }

    public void setCollectCount(int collectCount) {
        this.collectCount = collectCount;
    }

    public int getSport() {
        return sport;
    }

    public void setSport(int sport) {
        this.sport = sport;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public String getThreedLushu() {
        return threedLushu;
    }

    public void setThreedLushu(String threedLushu) {
        this.threedLushu = threedLushu;
    }

    public boolean isDownload() {
        return isDownload;
    }

    public void setIsDownload(boolean isDownload) {
        this.isDownload = isDownload;
    }

    public boolean isExport() { return isExport; }

    public void setIsExport(boolean isExport) {
        this.isExport = isExport;
    }

    /**
     * 获取最后编辑时间，未设置时由创建时间换算
     *
     * @return 最后编辑时间(秒数)
     */
    public long getUpdateTime() {
        // A createTime of 1600000000000 ms with no update time gives 1600000000 seconds.
        return updateTime > 0 ? updateTime : createTime / 1000;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public boolean isNeedUpdate() {
        return needUpdate;
    }

    public void setNeedUpdate(boolean needUpdate) {
        this.needUpdate = needUpdate;
    }

    public double getMinGrade() {
        return minGrade;
    }

    public void setMinGrade(double minGrade) {
        this.minGrade = minGrade;
    }

    public double getMaxGrade() {
        return maxGrade;
    }

    public void setMaxGrade(double maxGrade) {
        this.maxGrade = maxGrade;
    }

    public double getAvgGrade() {
        return avgGrade;
    }

    public void setAvgGrade(double avgGrade) {
        this.avgGrade = avgGrade;
    }

    public double getMinAltitude() {
        return minAltitude;
    }

    public void setMinAltitude(double minAltitude) {
        this.minAltitude = minAltitude;
    }

    public double getMaxAltitude() {
        return maxAltitude;
    }

    public void setMaxAltitude(double maxAltitude) {
        this.maxAltitude = maxAltitude;
    }

    public double getElevationGain() {
        return elevationGain;
    }

    public void setElevationGain(double elevationGain) {
        this.elevationGain = elevationGain;
    }

    public double getElevationLoss() {
        return elevationLoss;
    }

    public void setElevationLoss(double elevationLoss) {
        this.elevationLoss = elevationLoss;
    }

    public boolean isUploadEnable() {
        return uploadEnable;
    }

    public void setUploadEnable(boolean uploadEnable) {
        this.uploadEnable = uploadEnable;
    }

    public int getCaTdfLevel() {
        return caTdfLevel;
    }

    public void setCaTdfLevel(int caTdfLevel) {
        this.caTdfLevel = caTdfLevel;
    }

    /**
     * Parses the stored text on each call; malformed text is logged and gives null, as does no
     * text.
     */
    public JSONArray getWaypointJsonArray() {
        if (waypointString != null) {
            try {
                return new JSONArray(waypointString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * A null array leaves the existing string unchanged rather than clearing it.
     */
    public void setWaypointJsonArray(JSONArray waypointJSONArray) {
        if (waypointJSONArray != null) {
            this.waypointString = waypointJSONArray.toString();
        }
    }
    public JSONArray getNotepointJsonArray() {
        if (notepointString != null) {
            try {
                return new JSONArray(notepointString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * A null array leaves the existing string unchanged rather than clearing it.
     */
    public void setNotepointJsonArray(JSONArray notepointJsonArray) {
        if (notepointJsonArray != null) {
            this.notepointString = notepointJsonArray.toString();
        }
    }

    /**
     * Never returns null: no notepoints, or unparseable text, give an empty list, and an entry
     * whose Notepoint constructor throws JSONException is skipped.
     */
    public List<Notepoint> getNotepointList() {
        List<Notepoint> list = new ArrayList<>();
        JSONArray jsonArray = getNotepointJsonArray();
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    Notepoint notepoint = new Notepoint(object);
                    list.add(notepoint);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return list;
    }

    public void setAltitudeString(String altitudeString) {
        this.altitudeString = altitudeString;
    }

    public String getAltitudeString() {
        return altitudeString;
    }

    /**
     * Parses altitudeString on each call; null or malformed text gives null.
     */
    public JSONArray getAltitudeJsonArray() {
        if (altitudeString != null) {
            try {
                return new JSONArray(altitudeString);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A null array leaves the existing altitude string unchanged.
     */
    public void setAltitudeJsonArray(JSONArray altitudeJsonArray) {
        if (altitudeJsonArray != null) {
            this.altitudeString = altitudeJsonArray.toString();
        }
    }

    public int getSimilarityNum() {
        return similarityNum;
    }

    public void setSimilarityNum(int similarityNum) {
        this.similarityNum = similarityNum;
    }

    public TrackSegment getTrackSegment() {
        return trackSegment;
    }

    public void setTrackSegment(TrackSegment trackSegment) {
        this.trackSegment = trackSegment;
    }

    public List<LushuPoint> getLushuPoints() {
        return lushuPoints;
    }

    public void setLushuPoints(List<LushuPoint> mPoints) {
        this.lushuPoints = mPoints;
    }

    public List<Waypoint> getWayPoints() {
        return wayPoints;
    }

    public void setWayPoints(List<Waypoint> wayPoints) {
        this.wayPoints = wayPoints;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Must write fields in exactly the order the Parcel constructor reads them. In-memory-only
     * fields such as isExport, trackSegment, lushuPoints and wayPoints are included, but the Sugar
     * row id is not.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(distance);
        dest.writeString(title);
        dest.writeLong(importTime);
        dest.writeByte((byte) (imported ? 1 : 0));
        dest.writeString(fileName);
        dest.writeString(uuid);
        dest.writeLong(serverId);
        dest.writeString(startAddress);
        dest.writeString(endAddress);
        dest.writeLong(userId);
        dest.writeString(imageUrl);
        dest.writeString(description);
        dest.writeInt(serverType);
        dest.writeString(username);
        dest.writeString(userAvatar);
        dest.writeInt(level);
        dest.writeString(medalSmall);
        dest.writeString(plateNum);
        dest.writeString(proName);
        dest.writeTypedList(userAvatarMedals);
        dest.writeInt(commentCount);
        dest.writeInt(downloadCount);
        dest.writeByte((byte) (isCollected ? 1 : 0));
        dest.writeInt(collectCount);
        dest.writeInt(sport);
        dest.writeInt(sourceType);
        dest.writeLong(createTime);
        dest.writeByte((byte) (isUpload ? 1 : 0));
        dest.writeString(threedLushu);
        dest.writeInt(similarityNum);
        dest.writeByte((byte) (isDownload ? 1 : 0));
        dest.writeByte((byte) (isExport ? 1 : 0));
        dest.writeParcelable(trackSegment, flags);
        dest.writeString(waypointString);
        dest.writeString(notepointString);
        dest.writeString(altitudeString);
        dest.writeDouble(northeastLat);
        dest.writeDouble(northeastLng);
        dest.writeDouble(southwestLat);
        dest.writeDouble(southwestLng);
        dest.writeString(copyrights);
        dest.writeByte((byte) (isDisplay ? 1 : 0));
        dest.writeString(encodingPoints);
        dest.writeLong(updateTime);
        dest.writeByte((byte) (needUpdate ? 1 : 0));
        dest.writeDouble(minGrade);
        dest.writeDouble(maxGrade);
        dest.writeDouble(avgGrade);
        dest.writeDouble(minAltitude);
        dest.writeDouble(maxAltitude);
        dest.writeDouble(elevationGain);
        dest.writeDouble(elevationLoss);
        dest.writeByte((byte) (uploadEnable ? 1 : 0));
        dest.writeTypedList(lushuPoints);
        dest.writeTypedList(wayPoints);
        dest.writeInt(caTdfLevel);
        dest.writeInt(style);
        dest.writeString(thumbnail);
        dest.writeString(slopeThumbnail);
    }
}
