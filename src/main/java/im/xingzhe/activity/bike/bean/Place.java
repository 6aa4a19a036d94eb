/*
 * Models a place read from a server JSON object, carried between components as a Parcelable or
 * Serializable and exposed to map code through IBasePOI. The JSON constructor routes most values
 * through setters, so derived state is filled during parsing. setImages splits the image list,
 * setServices picks the selected services, and setCoupons records the first coupon's start time as
 * couponId, which in turn updates per-place discount preferences. The parcel constructor assigns
 * fields directly, so it neither rederives those values nor touches preferences, and createTime
 * and poi are never written to the parcel.
 */
package im.xingzhe.activity.bike.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.baidu.mapapi.model.LatLng;

import im.xingzhe.settings.BikePlaceDiscountPrefs;
import im.xingzhe.model.data.IBasePOI;
import im.xingzhe.model.database.MapPOI;
import im.xingzhe.model.json.ServerUser;
import im.xingzhe.util.JsonUtils;
import im.xingzhe.util.text.TextSpanUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Place implements Parcelable, IBasePOI, Serializable {

    private long userId;
    private Date createTime;
    private int id;
    private ServerUser user;
    private String title;
    private String description;
    private double latitude;
    private double longitude;
    private double distance;
    private String imageUrl;
    private double level;
    private List<PlaceService> services;
    /**
     * The services whose isSelected is true, kept in their original order. Set by setServices,
     * setAvailableServices or the parcel.
     */
    private List<PlaceService> availableServices;
    private List<PlaceDiscount> coupons;
    private boolean checked;
    private String address;
    private String phone = null;
    private String images;
    private List<String> imageList;
    private String serviceTime;
    private boolean collected;
    private int commentCount;
    /**
     * Start time of the first coupon, compared against the stored discount time. It stays 0 until
     * a coupon with a nonzero start time is set.
     */
    private long couponId;
    private MapPOI poi;

    public Place() {
    }

    public Place(JSONObject jsonObject) throws JSONException {
        setServiceTime(JsonUtils.getString("service_time", jsonObject));
        setUserId(JsonUtils.getLong("user_id", jsonObject));
        // Must run before setCoupons below, because setCouponId stores its discount preference
        // under this.id, which is still 0 until this line.
        setId(JsonUtils.getInt("id", jsonObject));
        setTitle(JsonUtils.getString("title", jsonObject));
        setDescription(JsonUtils.getString("description", jsonObject));
        setLatitude(JsonUtils.getDouble("latitude", jsonObject));
        setLongitude(JsonUtils.getDouble("longitude", jsonObject));
        // createTime stays null when the key is absent or the text does not match the expected
        // pattern.
        parseCreateTime(JsonUtils.getString("create_time", jsonObject));
        JSONObject userObj = JsonUtils.getJSONObject("user", jsonObject);
        // user stays null when the response has no user object.
        if (userObj != null) {
            setUser(new ServerUser(userObj));
        }
        setImageUrl(JsonUtils.getString("pic", jsonObject));
        setLevel(JsonUtils.getDouble("level", jsonObject));
        // Only the exact string "1" marks the place as checked; any other value gives false.
        setChecked(JsonUtils.getString("checked", jsonObject).equals("1"));
        setAddress(JsonUtils.getString("address", jsonObject));
        setPhone(JsonUtils.getString("phone", jsonObject));
        // Also fills imageList, through setImages.
        setImages(JsonUtils.getString("images", jsonObject));
        // fastjson turns the array's JSON text into PlaceService objects, and setServices then
        // derives availableServices. When the key is missing, both lists stay null.
        if (null != JsonUtils.getJSONArray("service_items", jsonObject)) {
            setServices(JSON.parseArray(JsonUtils.getJSONArray("service_items", jsonObject).toString(), PlaceService.class));
        }
        // With no coupons array, setCoupons is never called, so couponId stays 0 and the discount
        // preferences are left unchanged.
        if (null != JsonUtils.getJSONArray("coupons", jsonObject)) {
            setCoupons(JSON.parseArray(JsonUtils.getJSONArray("coupons", jsonObject).toString(), PlaceDiscount.class));
        }
        // Only the value 1 counts as collected.
        setCollected(JsonUtils.getInt("is_collection", jsonObject) == 1);
        setCommentCount(JsonUtils.getInt("comm_num", jsonObject));
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public boolean isCollected() {
        return collected;
    }

    public void setCollected(boolean collected) {
        this.collected = collected;
    }

    public String getImages() {
        return images;
    }

    /**
     * 格式：以逗号分隔的图片列表
     */
    public void setImages(String images) {
        this.images = images;
        // Keeps imageList in step with images: "a.jpg,b.jpg" gives two entries.
        setImageList(images);
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setImageList(String images) {
        // Empty or null text gives a null list, not an empty one. split drops trailing empty
        // strings, so "a,b," yields [a, b], while "a,,b" keeps an empty middle entry.
        // Arrays.asList returns a fixed-size list, so adding or removing items later throws
        // UnsupportedOperationException.
        this.imageList = TextSpanUtils.isEmptyOrNull(images) ? null : Arrays.asList(images.split(","));
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public String getAddress() {
        return address;
    }

    public String getPhone() {
        return phone;
    }

    public List<String> getImageList() {
        return imageList;
    }

    public String getServiceTime() {
        return serviceTime;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public List<PlaceService> getServices() {
        return services;
    }

    public double getLevel() {
        return level;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public void setServices(List<PlaceService> services) {
        this.services = services;
        // A null list leaves availableServices as it was. Example: services A (selected), B (not
        // selected), C (selected) give availableServices [A, C].
        if (null != services) {
            List<PlaceService> availableServices = new ArrayList<>();
            for (int i = 0; i < services.size(); i++) {
                PlaceService placeService = services.get(i);
                if (placeService.isSelected()) {
                    availableServices.add(placeService);
                }
            }
            setAvailableServices(availableServices);
        }
    }

    public void setAvailableServices(List<PlaceService> availableServices) {
        this.availableServices = availableServices;
    }

    public List<PlaceService> getAvailableServices() {
        return availableServices;
    }

    public void setLevel(double level) {
        this.level = level;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    /** The id under the name the submit request sends it as ("sid"). */
    public int getSid() {
        return id;
    }

    /** The main image under the name the server keeps it as ("pic"). */
    public String getPic() {
        return imageUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public ServerUser getUser() {
        return user;
    }

    public void setUser(ServerUser user) {
        this.user = user;
    }

    @Override
    public String getTitle() {
        return title;
    }

    public List<PlaceDiscount> getCoupons() {
        return coupons;
    }

    public void setCoupons(List<PlaceDiscount> coupons) {
        this.coupons = coupons;
        // Only the first coupon counts, and only when its start time is nonzero. An empty list or
        // a zero start time leaves couponId and the preferences untouched.
        if (null != this.coupons && this.coupons.size() > 0 && this.coupons.get(0).getStartTime() != 0) {
            setCouponId(this.coupons.get(0).getStartTime());
        }
    }

    @Override
    public String getImage() {
        return getImageUrl();
    }

    @Override
    public String getContent() {
        return getDescription();
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public void setContent(String content) {
        setDescription(content);
    }

    @Override
    public void setImage(String url) {
        setImageUrl(url);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    @Override
    public LatLng getLatLng() {
        // Returns a new LatLng on every call, so changing the returned object does not move this
        // place.
        return new LatLng(latitude, longitude);
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public void setLatLng(LatLng latLng) {
        // latLng must be non-null.
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void parseCreateTime(String createTime) {
        if (null != createTime) {
            // The pattern has no time zone, so the text is read in the device's default zone. A
            // new formatter is created on each call.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            try {
                this.createTime = format.parse(createTime);
            } catch (ParseException e) {
                // On failure the stack trace is printed and createTime keeps its previous value.
                e.printStackTrace();
            }
        }
    }

    public long getCouponId() {
        return couponId;
    }

    public void setCouponId(long couponId) {
        this.couponId = couponId;
        // A disabled discount flag is switched on only when the new couponId differs from the time
        // stored last. Example: stored 100, new 200 gives enabled. A later call with 200 while
        // disabled finds 200 equal to 200 and leaves it disabled. An enabled flag is never
        // switched off here.
        if (!BikePlaceDiscountPrefs.getInstance().isPlaceDiscountEnabled(this.id)) {
            BikePlaceDiscountPrefs.getInstance().setPlaceDiscountEnabled(this.id, couponId != BikePlaceDiscountPrefs.getInstance().getPlaceDiscountTime(this.id));
        }
        // The time is stored after the comparison above, so that check always sees the previous
        // value.
        BikePlaceDiscountPrefs.getInstance().setPlaceDiscountTime(this.id, couponId);
    }

    public MapPOI getPoi() {
        return poi;
    }

    public void setPoi(MapPOI poi) {
        this.poi = poi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Place(Parcel) constructor exactly. Reordering, or adding
        // a field on one side only, misreads every later value.
        dest.writeLong(this.userId);
        dest.writeInt(this.id);
        dest.writeParcelable(this.user, flags);
        dest.writeString(this.title);
        dest.writeString(this.address);
        dest.writeString(this.phone);
        dest.writeString(this.images);
        dest.writeStringList(this.imageList);
        dest.writeString(this.serviceTime);
        dest.writeString(this.description);
        dest.writeDouble(this.latitude);
        dest.writeDouble(this.longitude);
        dest.writeString(this.imageUrl);
        dest.writeTypedList(this.services);
        dest.writeTypedList(this.availableServices);
        dest.writeTypedList(this.coupons);
        dest.writeDouble(this.level);
        dest.writeByte(this.checked ? (byte) 1 : (byte) 0);
        dest.writeByte(this.collected ? (byte) 1 : (byte) 0);
        dest.writeInt(this.commentCount);
        dest.writeLong(this.couponId);
        dest.writeDouble(this.distance);
    }

    /**
     * Reads fields straight in without setters, so couponId does not update the discount
     * preferences, and availableServices comes from the parcel rather than being recomputed.
     * createTime and poi remain null.
     */
    protected Place(Parcel in) {
        this.userId = in.readLong();
        this.id = in.readInt();
        // ServerUser's class loader is needed to rebuild the nested user object.
        this.user = in.readParcelable(ServerUser.class.getClassLoader());
        this.title = in.readString();
        this.address = in.readString();
        this.phone = in.readString();
        this.images = in.readString();
        this.imageList = in.createStringArrayList();
        this.serviceTime = in.readString();
        this.description = in.readString();
        this.latitude = in.readDouble();
        this.longitude = in.readDouble();
        this.imageUrl = in.readString();
        this.services = in.createTypedArrayList(PlaceService.CREATOR);
        this.availableServices = in.createTypedArrayList(PlaceService.CREATOR);
        this.coupons = in.createTypedArrayList(PlaceDiscount.CREATOR);
        this.level = in.readDouble();
        this.checked = in.readByte() != 0;
        this.collected = in.readByte() != 0;
        this.commentCount = in.readInt();
        this.couponId = in.readLong();
        this.distance = in.readDouble();
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            return new Place(source);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
