package com.velteno.liboffers.gui.misc;

import java.util.HashMap;

/**
 * An add-on to a scene node or state, updated every frame.
 */
public interface Behaviour {
    void parseProperties(HashMap<String, Object> properties);

    void update(double timestep, double nominalTimestepFactor, Object object);
}
