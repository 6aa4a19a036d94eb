package im.xingzhe.settings;

import android.content.SharedPreferences;

public interface PreferenceStore {

    float getFloat(String key, float defValue);

    int getInt(String key, int defValue);

    long getLong(String key, long defValue);

    Enum getEnum(String key, Enum defaultValue);

    String getString(String key, String defValue);

    //注册监听器
    void registerListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    //写入,注意 仅支持基础类型及 Enum
    void putValue(String key, Object value);

    boolean contains(String key);

    void commit();

    boolean getBoolean(String key, boolean defValue);

    //反注册监听器
    void unregisterListener(SharedPreferences.OnSharedPreferenceChangeListener listener);

    //删除key对应的项
    void remove(String key);
}
