/*
 * Immutable firmware state value: a state code plus an optional detail code and message. The
 * shorter constructors leave detail at 0 and message null, and no constructor checks the code
 * against the STATE constants.
 */
package im.xingzhe.lib.devices.bici.model;

import java.io.Serializable;

public class FirmwareState implements Serializable{

    public static final int STATE_1 = 1;
    public static final int STATE_2 = 2;
    public static final int STATE_3 = 3;
    public static final int STATE_4 = 4;

    private int state;
    private int detail;
    private String message;

    public FirmwareState(int state){
        this.state = state;
    }

    public FirmwareState(int state, int detail){
        this.state = state;
        this.detail = detail;
    }

    public FirmwareState(int state, int detail, String message){
        this.state = state;
        this.detail = detail;
        this.message = message;
    }

    public int getState() {
        return state;
    }

    public int getDetail() {
        return detail;
    }

    public String getMessage() {
        return message;
    }
}
