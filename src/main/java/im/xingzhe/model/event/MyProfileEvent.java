/*
 * Names which part of the user's profile the event concerns, as one of five type codes that cannot
 * be changed after construction.
 */
package im.xingzhe.model.event;

public class MyProfileEvent {

    public static final int TYPE_USER_INFO = 1;     // 用户信息
    public static final int TYPE_BLE_DEVICES = 2;   // 蓝牙设备
    public static final int TYPE_MESSAGE = 3;       // 消息
    public static final int TYPE_REQUEST_BICI_INFO = 4;
    public static final int TYPE_UPLOAD_BICI_INFO = 5;


    private int type;

    public MyProfileEvent(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
