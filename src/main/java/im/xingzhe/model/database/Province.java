/*
 * Fills and queries the province lookup table. importDatas first runs a single SQL statement taken
 * from a string resource. If that fails, it falls back to an asset file in which each line
 * supplies the VALUES part of an insert. Lookups then find provinces by a name prefix or by id,
 * list them, or count them.
 */
package im.xingzhe.model.database;

import im.xingzhe.model.SugarDatabase;
import android.content.Context;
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

@Table(name = "province")
public class Province extends SugarRecord  {

    private String name;

    private int cityCount;

    private static final String CITY_INSERT = "INSERT INTO province (id, name, city_count) VALUES ";

    /**
     * Any exception from the bulk statement, for example a syntax error or a duplicate id,
     * switches to the line-by-line asset import. Rows the failed statement may already have
     * inserted are not removed.
     */
    public static void importDatas() {
        Context context = App.getInstance();
        String sql = context.getString(R.string.province_data_insert_sql);
        BikeLogger.logDebug("bici_bike", "province sql : " + sql);
        try {
        SugarDatabase.getSugarDb().getDB().execSQL(sql);
        } catch (Exception e) {
            importDatasFromAssets();
        }
    }

    public static void importDatasFromAssets() {
        try (InputStream inputStream = App.getInstance().getAssets().open("province.txt");
             BufferedReader br = new BufferedReader(new InputStreamReader(inputStream))) {
            String line = null;
            while((line = br.readLine()) != null){
                // Each line must be a complete VALUES tuple for id, name and city_count, since it
                // is appended directly to the INSERT prefix. A failing line stops the loop, and
                // the lines before it stay inserted.
                String sql = CITY_INSERT + line;
                SugarDatabase.getSugarDb().getDB().execSQL(sql);
                BikeLogger.logBike("province file sql : " + line);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    public static long getProvinceIdByName(String name) {
        // Returns 0 for a null or empty name, and also when nothing matches. The query is a prefix
        // LIKE, so a short name matches a stored name that starts with it, and the first matching
        // row wins.
        if(TextUtils.isEmpty(name)) return 0;
        Province province = Select.from(Province.class)
                .where("name like ?", new String[] {name + "%"})
                .first();
        if(province == null) return 0;
        else return province.getId().intValue();
    }

    public static Province getById(int id) {
        Province province = Select.from(Province.class)
                .where("id = ?", new String[] {String.valueOf(id)})
                .first();
        return province;
    }

    public static List<Province> getAll() {
        return Select.from(Province.class).list();
    }

    public static long getCount() {
        return Select.from(Province.class).count();
    }

    public String getName() {
        return name;
    }

    public int getCityCount() {
        return cityCount;
    }
}
