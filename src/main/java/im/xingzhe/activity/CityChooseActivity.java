/*
 * Lets the user pick a province and then a city from a local database, preselecting the ones
 * stored on the current user. The province and city tables are imported when empty. Choosing a
 * province reloads the city spinner for that province's id. Confirm writes the chosen names to the
 * user, saves them, uploads the city id and closes the screen.
 */
package im.xingzhe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.model.database.City;
import im.xingzhe.model.database.Province;
import im.xingzhe.model.database.User;
import im.xingzhe.network.ApiClient2;
import im.xingzhe.network.BaseCallback;
import im.xingzhe.util.BikeLogger;

import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;

public class CityChooseActivity extends BaseActivity {

    @InjectView(R.id.provinceText) TextView provinceText;
    @InjectView(R.id.provinceSpinner) Spinner provinceSpinner;
    @InjectView(R.id.cityText) TextView cityText;
    @InjectView(R.id.citySpinner) Spinner citySpinner;

    /**
     * Parallel to the spinners: a spinner position indexes straight into these lists, so they must
     * be replaced together with the adapters.
     */
    private List<Province> provinces;
    private List<City> cities;
    private String provinceName = "";
    private String cityName = "";
    /**
     * Stays -1 when the user's province matches no entry; in that case no province or city list is
     * preloaded.
     */
    private int selectedProvinceIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_city_choose);
        ButterKnife.inject(this);
        initToolbar(true);
        setTitle("选择地区");

        // Both tables are imported together when no provinces exist, so the city lookup below has
        // data.
        if (Province.getCount() <= 0) {
            Province.importDatas();
            City.importDatas();
        }

        User currentUser = App.getInstance().getCurrentUser();
        // Stored names, not ids, are used to find the initial selections by matching against the
        // database entries.
        provinceName = currentUser.getProvince();
        cityName = currentUser.getCity();

        provinces = Province.getAll();
        if (provinces.size() <= 0) {
            App.getInstance().showToast("导入城市信息失败。");
            finish();
        }

        String[] pros = new String[provinces.size()];
        // The adapter is built over the still-empty array, and the loop then writes names into
        // that same array, which the adapter reads from.
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, pros);
        provinceSpinner.setAdapter(adapter);
        for (int i = 0; i < provinces.size(); i++) {
            Province province = provinces.get(i);
            // If the same name appears more than once, the last matching index wins.
            if (provinceName != null && provinceName.equals(province.getName())) {
                selectedProvinceIndex = i;
            }
            pros[i] = province.getName();
        }
        if (selectedProvinceIndex >= 0) {
            provinceSpinner.setSelection(selectedProvinceIndex, true);
        }
        provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedProvinceIndex = position;
                Province province = provinces.get(position);
                BikeLogger.logDebug("view", "position = " + position + " , id = " + id + " , name = " + province.getName() + " , " + province.getId());

                loadCities(province);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Loads the cities for the preselected province right away, rather than waiting for a
        // selection callback.
        if (selectedProvinceIndex >= 0) {
            loadCities(provinces.get(selectedProvinceIndex));
        }
    }

    private void loadCities(Province province) {

        // Imports cities separately in case the province table was filled but the city table was
        // not.
        if (City.count(City.class) <= 0) {
            City.importDatas();
        }

        cities = City.getByProvinceId(province.getId());

        String[] cts = new String[cities.size()];
        // Defaults to the first city when the user's stored city is not in this province.
        int selIndex = 0;
        for (int i = 0; i < cities.size(); i++) {
            if (cityName != null && cityName.equals(cities.get(i).getName())) {
                selIndex = i;
            }
            cts[i] = cities.get(i).getName();
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, cts);
        citySpinner.setAdapter(adapter);
        if (selIndex >= 0) {
            citySpinner.setSelection(selIndex, true);
        }
    }

    @OnClick(R.id.confirmBtn)
    void confirmClick()
    {
        Province p = provinces.get(provinceSpinner.getSelectedItemPosition());
        // Assumes a city list has been loaded; the positions are read straight from both spinners.
        City c = cities.get(citySpinner.getSelectedItemPosition());

        User currentUser = App.getInstance().getCurrentUser();
        currentUser.setProvince(p.getName());
        currentUser.setCity(c.getName());
        // The names are saved locally before the upload and kept even if the request fails.
        currentUser.save();

        App.getInstance().setCurrentUser(currentUser);

        BaseCallback responseCallback = new BaseCallback() {
            @Override
            public void onSuccess(String responseString) throws JSONException {
            }
        };
        // Only the city id is sent to the server; the province is stored only locally.
        FormBody requestBody = new FormBody.Builder().add("city", String.valueOf(c.getId())).build();
        ApiClient2.updateUserInfo(responseCallback, requestBody);
        // Closes immediately without waiting for the server response, which the callback ignores.
        finish();
    }
}
