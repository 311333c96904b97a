package com.velteno.liboffers.model;

import java.io.Serializable;
import java.util.List;

/**
 * The offers feed: its config and its offers. Cached as it is.
 */
public class OfferData implements Serializable {
    private static final long serialVersionUID = 4630163917785324418L;

    private OfferConfig config;
    private List<Offer> offers;

    public OfferConfig getConfig() {
        return config;
    }

    public List<Offer> getOffers() {
        return offers;
    }
}
