/*
 * Callback interface whose single method a receives a cg value.
 */
package com.garmin.fit;

public interface ch {
    public void a(cg mesgDefinition);
}
