package im.xingzhe.model.json;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * A server reply of the form {"code": 0, "msg": ..., "data": ...}; data is kept as json text.
 */
public class ServerCodeJson {

    private int code;
    private String msg;
    private String data;

    public int getCode() { return code; }
    public void setCode(int code) { this.code = code; }
    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }
    public String getData() { return data; }
    public void setData(String data) { this.data = data; }

    /** data as a list of clazz. */
    public <T> List<T> getData(Class<T> clazz) {
        return JSON.parseArray(data, clazz);
    }
}
