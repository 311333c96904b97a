/*
 * A state with enter and exit hooks, property parsing, and a timestep update that returns a
 * string.
 */
package com.velteno.liboffers.gui.misc;

import java.util.HashMap;

public interface State {

    void enter();
    void exit();

    void parseProperties(final HashMap<String, Object> properties);

    String update(double timestep, double nominalTimestepFactor);

}
