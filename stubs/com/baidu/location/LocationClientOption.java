// Stand-in for the Baidu Location SDK (com.baidu.location): location request settings.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    /**
     * Timeout, needAddress and simulateGps are stored but never read, unlike in the Baidu SDK.
     */
    int scanSpan, timeOut = 12000;
    boolean openGps, needAddress, simulateGps;
    LocationMode mode = LocationMode.Hight_Accuracy;

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setScanSpan(int scanSpan) {
        this.scanSpan = scanSpan;
    }

    public void setTimeOut(int timeOut) {
        this.timeOut = timeOut;
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setIsNeedAddress(boolean needAddress) {
        this.needAddress = needAddress;
    }

    public void setEnableSimulateGps(boolean simulateGps) {
        this.simulateGps = simulateGps;
    }

    public void setLocationMode(LocationMode mode) {
        this.mode = mode;
    }

    public enum LocationMode {
        Hight_Accuracy, Battery_Saving, Device_Sensors
    }
}
