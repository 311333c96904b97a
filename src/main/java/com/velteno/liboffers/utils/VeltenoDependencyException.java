package com.velteno.liboffers.utils;

/**
 * A library the offers need is missing from the build.
 */
public class VeltenoDependencyException extends RuntimeException {

    public VeltenoDependencyException(String message, Throwable cause) {
        super(message, cause);
    }
}
