/*
 * Prints a fixed version string to standard output when run.
 */
package com.velteno.ironforce.android.ajagplay;

public class GetVersionCode {
    public static void main(String[] args) {
        System.out.println("2.4.1");
    }
}
