/*
 * Wraps the parsed feed; toString prints its config and offers, or null when data is missing.
 */
package com.velteno.liboffers.model;

/**
 * The feed's envelope: {"data": {...}}.
 */
public class OfferDataContainer {
    private OfferData data;

    public OfferData getData() {
        return data;
    }

    @Override
    public String toString() {
        return "OfferDataContainer{data=" + (data == null ? null : data.getConfig() + ", " + data.getOffers()) + '}';
    }
}
