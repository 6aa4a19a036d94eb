// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry;
// minified member names are the ones its callers use.
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum DeviceState {
    DEAD, CLOSED, SEARCHING, TRACKING, PROCESSING_REQUEST, UNRECOGNIZED
}
