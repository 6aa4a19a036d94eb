/*
 * Holds one advertising banner parsed by fastjson from server JSON. It can save itself as a JSON
 * file under the "ad" folder of the app cache and read itself back. saveBanner and readBanner both
 * resolve their file through getFilePath, so a name saved with one is found by the other. The
 * object also travels between Android components as a Parcelable. Through BannerModel it exposes
 * the redirect type as the banner type and the redirect content as the URL, while the event id and
 * name are looked up in the free-form options object.
 */
package im.xingzhe.model.json;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.annotation.JSONField;

import im.xingzhe.App;
import im.xingzhe.model.BannerModel;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.annotation.Nullable;

public class ADBanner implements Parcelable, BannerModel {

    public static final String ACTION_TOTAL_DISTANCE 	    = "distance_total";

    @JSONField(name = "down_time")
    private long downTime;
    @JSONField(name = "on_time")
    private long onTime;
    @JSONField(name = "redirect_pic")
    private String redirectPic;
    @JSONField(name = "redirect_type")
    private int redirectType;
    @JSONField(name = "redirect_content")
    private String redirectContent;
    /**
     * Free-form JSON map from the server; getEventId and getName read their "id" and "name" keys
     * from it.
     */
    @JSONField(name = "options")
    private JSONObject options;
    /**
     * Optional action block taken from the "action_special" key, holding an action string plus its
     * own data map.
     */
    @JSONField(name = "action_special")
    private BannerAction bannerAction;

    private int status;

    /**
     * Serializes the whole banner with fastjson and writes it to the named file in the ad cache
     * folder, replacing earlier content. An IOException is printed and swallowed, so the caller
     * gets no sign that the save failed.
     */
    public static void saveBanner(ADBanner banner, String fileName) {
        File file = getFilePath(fileName);
        try {
            if (file.exists()) {// 判断文件是否存在
                file.createNewFile();// 创建文件
            }
            String json = JSON.toJSONString(banner);
            FileWriter fileWriter = new FileWriter(file);
            try {
                fileWriter.write(json);
                fileWriter.flush();
            } finally {
                // Closing in finally releases the file handle even when the write throws.
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the file does not exist or when any read or parse error occurs; errors are
     * printed, not thrown.
     */
    public static ADBanner readBanner(String fileName) {
        File file = getFilePath(fileName);
        if(file.exists()){
            try {
                BufferedReader reader = new BufferedReader(new FileReader(file));
                try {
                    String temp = null;
                    StringBuffer buffer = new StringBuffer();
                    // Lines are joined without separators, which suits JSON because line breaks
                    // there are only whitespace between tokens.
                    while((temp=reader.readLine())!=null){
                        buffer.append(temp);
                    }
                    return JSON.parseObject(buffer.toString(), ADBanner.class);
                } finally {
                    reader.close();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Resolves a bare name inside the "ad" subfolder of the app cache directory and creates the
     * folder on first use; it needs the App singleton to be initialised.
     */
    private static File getFilePath(String path){
        File dir = new File(App.getInstance().getCacheDir(), "ad");
        if(!dir.exists()){
            dir.mkdirs();
        }
        return new File(dir, path);
    }

    public ADBanner() {}

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getRedirectType() {
        return redirectType;
    }

    public void setRedirectType(int redirectType) {
        this.redirectType = redirectType;
    }

    public String getRedirectContent() {
        return redirectContent;
    }

    public void setRedirectContent(String redirectContent) {
        this.redirectContent = redirectContent;
    }

    public String getRedirectPic() {
        return redirectPic;
    }

    public void setRedirectPic(String redirectPic) {
        this.redirectPic = redirectPic;
    }

    public long getDownTime() {
        return downTime;
    }

    public void setDownTime(long downTime) {
        this.downTime = downTime;
    }

    public long getOnTime() {
        return onTime;
    }

    public void setOnTime(long onTime) {
        this.onTime = onTime;
    }

    public JSONObject getOptions() {
        return options;
    }

    public void setOptions(JSONObject options) {
        this.options = options;
    }

    public BannerAction getBannerAction() {
        return bannerAction;
    }

    public void setBannerAction(BannerAction bannerAction) {
        this.bannerAction = bannerAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcel values are read back by position, so this write order must match the Parcel
        // constructor exactly; options goes through Java serialization as a single value.
        dest.writeInt(this.status);
        dest.writeInt(this.redirectType);
        dest.writeString(this.redirectContent);
        dest.writeString(this.redirectPic);
        dest.writeLong(this.downTime);
        dest.writeLong(this.onTime);
        dest.writeSerializable(this.options);
    }

    /**
     * Reads fields in the same order writeToParcel wrote them.
     */
    protected ADBanner(Parcel in) {
        this.status = in.readInt();
        this.redirectType = in.readInt();
        this.redirectContent = in.readString();
        this.redirectPic = in.readString();
        this.downTime = in.readLong();
        this.onTime = in.readLong();
        this.options = (JSONObject) in.readSerializable();
    }

    public static final Parcelable.Creator<ADBanner> CREATOR = new Parcelable.Creator<ADBanner>() {
        @Override
        public ADBanner createFromParcel(Parcel source) {
            return new ADBanner(source);
        }

        @Override
        public ADBanner[] newArray(int size) {
            return new ADBanner[size];
        }
    };

    @Override
    public int getBannerType() {
        return redirectType;
    }

    @Override
    public long getEventId() {
        // Falls back to 0 when there is no options map or it lacks "id"; otherwise fastjson
        // converts the value to a long.
        if(options != null && options.containsKey("id")) {
            return options.getLongValue("id");
        }
        return 0;
    }

    @Override
    public String getName() {
        // Falls back to null when options is missing or has no "name" key.
        if(options != null && options.containsKey("name")) {
            return options.getString("name");
        }
        return null;
    }

    @Override
    public String getBannerUrl() {
        return redirectContent;
    }

    /**
     * Pairs an action name with a JSON data map, both bound by fastjson from the "action" and
     * "data" keys.
     */
    public static class BannerAction {

        @JSONField(name = "action")
        private String action;

        @JSONField(name = "data")
        private JSONObject data;

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        @Nullable
        public Integer getIntValue(String key) {
            // Without a data map every lookup yields null; otherwise fastjson converts the stored
            // value for key to an Integer.
            if (null != data) {
                return data.getInteger(key);
            }

            return null;
        }

        public void setData(JSONObject data) {
            this.data = data;
        }
    }

}
