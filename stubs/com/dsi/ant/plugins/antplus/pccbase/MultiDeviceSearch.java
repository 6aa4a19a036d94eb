// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry.
// Holds the result type of pcc.MultiDeviceSearch.
package com.dsi.ant.plugins.antplus.pccbase;

import com.dsi.ant.plugins.antplus.pcc.defines.DeviceType;

public class MultiDeviceSearch {
    /** A device found by a search. */
    public static class MultiDeviceSearchResult {
        private final DeviceType type;
        private final int deviceNumber;
        private final String name;

        public MultiDeviceSearchResult(DeviceType type, int deviceNumber, String name) {
            this.type = type;
            this.deviceNumber = deviceNumber;
            this.name = name;
        }

        public DeviceType getAntDeviceType() {
            return type;
        }

        public int getAntDeviceNumber() {
            return deviceNumber;
        }

        public String getDeviceDisplayName() {
            return name;
        }
    }
}
