/*
 * Builds one small club medal from server JSON, filling the inherited medal id, level and URL from
 * "mid", "mlevel" and "url", and keeping its own title.
 */
package im.xingzhe.model.json;

import com.google.gson.annotations.SerializedName;

import im.xingzhe.util.JsonUtils;

import org.json.JSONObject;

public class ClubMedalSmall extends UserAvatarMedal {

    /**
     * Gson name for the field.
     */
    @SerializedName("title")
    private String title;

    public ClubMedalSmall(JSONObject jsonObject) {
        super();
        this.setMedalId(JsonUtils.getLong("mid", jsonObject));
        this.setMedalLevel(JsonUtils.getInt("mlevel", jsonObject));
        this.setUrl(JsonUtils.getString("url", jsonObject));
        title = JsonUtils.getString("title", jsonObject);
    }

    public String getTitle() {
        return title;
    }
}
