package im.xingzhe.model.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A server reply of the form {"result": 1, "data": ...}; data is kept as json text.
 */
public class ServerJson {

    private int result;
    private String data;

    public int getResult() { return result; }
    public void setResult(int result) { this.result = result; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }

    /** data as a list of clazz. */
    public <T> List<T> getData(Class<T> clazz) {
        return JSON.parseArray(data, clazz);
    }
}
