/*
 * Maps the city table through Sugar ORM and seeds it. importDatas runs one bulk INSERT string
 * taken from app resources, and if that throws, importDatasFromAssets inserts the rows of city.txt
 * line by line. Lookups then query the table by id, by province or by name prefix.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.orm.SugarRecord;
import com.orm.dsl.Table;
import com.orm.query.Select;

import im.xingzhe.App;
import im.xingzhe.R;
import im.xingzhe.util.BikeLogger;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

@Table(name = "city")
public class City extends SugarRecord {

    /**
     * Each city.txt line is appended after VALUES, so every line must be one complete value tuple
     * in this column order.
     */
    private static final String CITY_INSERT = "INSERT INTO city (id, city_index, province_id, name) VALUES ";

    private int cityIndex;
    private int provinceId;
    private String name;

    public static void importDatas(){
        String sql = App.getInstance().getString(R.string.city_data_insert_sql);
        BikeLogger.logDebug("bici_bike", "city sql : " + sql);

        try {
            SugarDatabase.getSugarDb().getDB().execSQL(sql);
        } catch (Exception e) {
            // Any exception from the bulk statement, not only a missing resource, triggers the
            // line-by-line fallback.
            importDatasFromAssets();
        }
    }

    public static void importDatasFromAssets(){
        try {
            AssetManager assetManager = App.getInstance().getAssets();
            try (InputStream inputStream = assetManager.open("city.txt");
                 BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream))) {
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    String sql = CITY_INSERT + line;
                    // Each line runs as its own statement, so an error partway through ends the
                    // import at that line; the exception is only printed.
                    SugarDatabase.getSugarDb().getDB().execSQL(sql);
                    BikeLogger.logBike("city file sql : " + line);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static City getById(int cityId) {
        return Select.from(City.class).where("id = ?", new String[]{String.valueOf(cityId)}).first();
    }

    public static List<City> getByProvinceId(long provinceId) {
        // Rows whose city_index is 0 are left out of the result.
        return Select.from(City.class).where(" province_id = " + provinceId + " and city_index <> 0").list();
    }

    /**
     * 根据城市名称前缀返回cityId
     */
    public static int getCityIdByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        // Any % or _ inside name also acts as a LIKE wildcard, and only the first matching row is
        // used.
        City city = Select.from(City.class).where("name like ?", new String[]{name + "%"}).first();
        if (city == null) {
            return 0;
        }
        // The row id is narrowed to int; the 0 returned above therefore means either an empty name
        // or no match.
        return city.getId().intValue();
    }

    public int getProvinceId() {
        return provinceId;
    }

    public String getName() {
        return name;
    }
}
