package com.velteno.fiksu.ane;

/**
 * This is the Manifest class for the Fiksu ANE in Android.
 */
public final class Manifest
{
}
