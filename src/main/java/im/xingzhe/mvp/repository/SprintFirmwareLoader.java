/*
 * Supplies FirmwareInfoHolder with the Sprint firmware catalogue, fetched over HTTP from
 * FIRMWARE_URL, and with a local firmware path built from a device-service address.
 */
package im.xingzhe.mvp.repository;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import im.xingzhe.lib.devices.core.d.DeviceServiceLocator;
import im.xingzhe.lib.devices.sprint.base.FirmwareInfoHolder;
import im.xingzhe.lib.devices.sprint.entity.SprintFirmware;
import im.xingzhe.network.ApiClient2;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SprintFirmwareLoader extends FirmwareInfoHolder {

    public static final String FIRMWARE_URL = "https://files.example/SPRINT/firmware.json";

    /**
     * Runs a blocking request, so it must be called off the main thread. The body's FirmwareList
     * array is re-serialised and mapped by Gson. A non-success status or a missing array yields
     * null.
     */
    @Override
    protected List<SprintFirmware> loadFirmwareList() throws IOException {
        String firmwareUrl = getFirmwareJsonUrl();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(firmwareUrl)
                .get().build();
        okhttp3.Response response = ApiClient2.httpClient.newCall(request).execute();
        if (response.isSuccessful()) {
            String responseText = response.body().string();
            String firmwareJson;
            try {
                firmwareJson = new JSONObject(responseText).getJSONArray("FirmwareList").toString();
            } catch (JSONException e) {
                return null;
            }
            Gson gson = new GsonBuilder().create();
            return gson.fromJson(firmwareJson, new TypeToken<List<SprintFirmware>>() {
            }.getType());
        }

        response.close();
        return null;
    }

    /**
     * Returns the absolute path of fw_sprint under the address from DeviceServiceLocator.
     */
    @Override
    public String getFirmwareUrl() {
        String address = DeviceServiceLocator.getAddressOrNull(9, null);
        File main = new File(address, "fw_sprint");
        return main.getAbsolutePath();
    }

    /**
     * loadFirmwareList reads the catalogue URL through this method.
     */
    public String getFirmwareJsonUrl() {
        return FIRMWARE_URL;
    }

}
