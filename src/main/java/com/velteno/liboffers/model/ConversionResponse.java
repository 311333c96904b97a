package com.velteno.liboffers.model;

/**
 * The conversion tracker's answer to a start event. Nothing reads its contents.
 */
public class ConversionResponse {
}
