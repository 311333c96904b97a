package com.velteno.liboffers.gui.misc;

import java.util.HashMap;

/**
 * A behaviour run by a state machine. Its states work on the node they were made with, so the
 * object handed to update is not used.
 */
public abstract class StateMachineBehaviour implements Behaviour {
    protected final StateMachine states = new StateMachine();

    @Override
    public void parseProperties(HashMap<String, Object> properties) {
        states.parseProperties(properties);
    }

    @Override
    public void update(double timestep, double nominalTimestepFactor, Object object) {
        states.update(timestep, nominalTimestepFactor);
    }
}
