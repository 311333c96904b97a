package com.velteno.liboffers;

import android.app.Activity;

/**
 * A cross-promotion offers session: downloads the offers and shows them over the game.
 * The AIR side sends each enum as its ordinal, so the orders must stay as they are.
 */
public interface OfferSession {

    enum StoreType {
        STORE_TYPE_AMAZON,
        STORE_TYPE_GOOGLE_PLAY,
        STORE_TYPE_SAMSUNG
    }

    /**
     * The corner the bubbles come to. Bottom right, the GUI's default, comes first.
     */
    enum OffersCorner {
        OFFERS_CORNER_BOTTOM_RIGHT,
        OFFERS_CORNER_TOP_RIGHT,
        OFFERS_CORNER_TOP_LEFT,
        OFFERS_CORNER_BOTTOM_LEFT
    }

    enum OffersUpdateMethod {
        TIMER,
        LINKED_TO_DRAW
    }

    /**
     * Frames per GUI update at 60 Hz: LOW updates every frame, MEDIUM every second, HIGH every third.
     */
    enum OffersFrameInterval {
        OFFERS_FRAME_INTERVAL_LOW(1),
        OFFERS_FRAME_INTERVAL_MEDIUM(2),
        OFFERS_FRAME_INTERVAL_HIGH(3);

        private final int value;

        OffersFrameInterval(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    void activateUIOverActivity(Activity activity, OffersCorner corner, OffersFrameInterval frameInterval);

    void deactivateUI();

    void setFrameInterval(OffersFrameInterval frameInterval);

    void setUpdateMethod(OffersUpdateMethod updateMethod);

    void closeSession();
}
