/*
 * Holds one offer image's URL, name and weight, and a bitmap decoded from downloaded bytes. The
 * bitmap is null until setBitmapData runs, and again after deserialisation.
 */
package com.velteno.liboffers.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

/**
 * One image of an offer. The decoded bitmap is not serialised.
 */
public class OfferImageData implements Serializable {
    private static final long serialVersionUID = -1721540371244620413L;

    private String imageUrl;
    private String imageName;
    private Double weight;
    private transient Bitmap bitmap;

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageName() {
        return imageName;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmapData(byte[] imageData) {
        // BitmapFactory returns null for bytes it cannot decode, so the bitmap stays null then;
        // null bytes throw here.
        bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
    }

    @Override
    public String toString() {
        return "OfferImageData{imageName='" + imageName + "', imageUrl='" + imageUrl + "', weight=" + weight + '}';
    }
}
