package com.velteno.liboffers.gui.misc;

import java.util.HashMap;

/**
 * States by name. Each update runs the current state; the name it returns, if any, becomes the
 * current state, with exit and enter around the change.
 */
public class StateMachine {
    private final HashMap<String, State> states = new HashMap<String, State>();
    private State current;
    private String currentName;

    public void add(String name, State state) {
        states.put(name, state);
    }

    public void parseProperties(HashMap<String, Object> properties) {
        for (State state : states.values()) {
            state.parseProperties(properties);
        }
    }

    /**
     * Moves to the named state. An unknown name leaves the machine where it is.
     */
    public void enter(String name) {
        State next = states.get(name);
        if (next == null) {
            return;
        }
        if (current != null) {
            current.exit();
        }
        current = next;
        currentName = name;
        current.enter();
    }

    /**
     * Returns the name the current state asked for, which may be one no state is registered under.
     */
    public String update(double timestep, double nominalTimestepFactor) {
        if (current == null) {
            return null;
        }
        String next = current.update(timestep, nominalTimestepFactor);
        if (next != null && !next.equals(currentName)) {
            enter(next);
        }
        return next;
    }

    public String currentName() {
        return currentName;
    }

    public State current() {
        return current;
    }
}
