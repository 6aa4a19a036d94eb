/*
 * Gson model of a firmware entry: main and sub version numbers, a URL string and a description.
 * Each field accepts its snake_case key or, through alternate, the capitalised form. There are no
 * setters, so values are filled only by Gson.
 */
package im.xingzhe.lib.devices.sprint.entity;

import com.google.gson.annotations.SerializedName;

public class SprintFirmware {

    @SerializedName(alternate = "MainVersion", value = "main_version")
    private int mainVersion;
    @SerializedName(alternate = "SubVersion", value = "sub_version")
    private int subVersion;
    @SerializedName(alternate = "FirmwareUrl", value = "firmware_url")
    private String firmwareUrl;
    @SerializedName(alternate = "Description", value = "description")
    private String description;

    public int getMainVersion() {
        return mainVersion;
    }

    public int getSubVersion() {
        return subVersion;
    }

    public String getFirmwareUrl() {
        return firmwareUrl;
    }

    public String getDescription() {
        return description;
    }
}
