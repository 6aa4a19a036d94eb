// Stand-in for the ANT+ plugin library (com.dsi.ant.plugins.antplus), not served by any registry.
package com.dsi.ant.plugins.antplus.pcc.defines;

public enum EventFlag {
    UNRECOGNIZED
}
