/*
 * Holds six flags telling which device status icons to show: heart rate, BC, the xingzhe header, a
 * Xiaomi band, cadence and Q1. Callers either pass all six at once or start from the no-arg
 * constructor, where every flag is false, and then turn on single flags through the setters.
 */
package im.xingzhe.model.event;

public class UnsmartDeviceShow {
    /**
     * 是否显示心跳icon
     */
    private boolean heartbeatIconShow = false;

    /**
     * 是否显示BC icon
     */
    private boolean bcIconShow = false;

    /**
     * 是否显示xingzhe header icon
     */
    private boolean xingzheHeaderIconShow = false;

    /**
     * 是否显示小米手环 icon
     */
    private boolean mbWatchIconShow = false;

    /**
     * 是否显示踏频数据 icon
     */
    private boolean cadenceIconShow = false;

    /**
     * Unlike the other five flags it has no setter, so only the six-argument constructor can set
     * it to true.
     */
    private boolean xingZheQ1IconShow;

    /**
     * Every flag starts false, including xingZheQ1IconShow, which stays false for objects made
     * this way.
     */
    public UnsmartDeviceShow() {}

    /**
     * Arguments are taken by position in the same order the fields are declared, so swapping two
     * of them silently shows the wrong icon.
     */
    public UnsmartDeviceShow(boolean heartbeatIconShow, boolean bcIconShow, boolean xingzheHeaderIconShow, boolean mbWatchIconShow, boolean cadenceIconShow, boolean xingZheQ1IconShow) {
        this.heartbeatIconShow = heartbeatIconShow;
        this.bcIconShow = bcIconShow;
        this.xingzheHeaderIconShow = xingzheHeaderIconShow;
        this.mbWatchIconShow = mbWatchIconShow;
        this.cadenceIconShow = cadenceIconShow;
        this.xingZheQ1IconShow = xingZheQ1IconShow;
    }

    public boolean isHeartbeatIconShow() {
        return heartbeatIconShow;
    }

    public boolean isBcIconShow() {
        return bcIconShow;
    }

    public boolean isXingzheHeaderIconShow() {
        return xingzheHeaderIconShow;
    }

    public boolean isMbWatchIconShow() {
        return mbWatchIconShow;
    }

    public boolean isCadenceIconShow() {
        return cadenceIconShow;
    }

    public void setHeartbeatIconShow(boolean heartbeatIconShow) {
        this.heartbeatIconShow = heartbeatIconShow;
    }

    public void setBcIconShow(boolean bcIconShow) {
        this.bcIconShow = bcIconShow;
    }

    public void setXingzheHeaderIconShow(boolean xingzheHeaderIconShow) {
        this.xingzheHeaderIconShow = xingzheHeaderIconShow;
    }

    public void setMbWatchIconShow(boolean mbWatchIconShow) {
        this.mbWatchIconShow = mbWatchIconShow;
    }

    public void setCadenceIconShow(boolean cadenceIconShow) {
        this.cadenceIconShow = cadenceIconShow;
    }

    public boolean isXingZheQ1IconShow() {
        return xingZheQ1IconShow;
    }
}
