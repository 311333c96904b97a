/*
 * Holds one offer and tracks the bitmaps of its images; the offer is serialisable apart from its
 * asset list provider. The raw type string is mapped to OfferType. The number of images shown is
 * the asset limit, defaulting to 3, capped by the number of image bundles. When an image download
 * completes, imageDownloadedForUrl stores the bytes in every bundle with that URL and sends a
 * local broadcast. readyToDisplay and offerImages then see any bitmaps among the shown bundles.
 */
package com.velteno.liboffers.model;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;

import com.velteno.liboffers.session.assetlistprovider.AssetListProvider;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Offer implements Serializable {

  /**
   * A fixed serial version keeps serialised offers readable for as long as this value stays the
   * same.
   */
  private static final long serialVersionUID = -3656838681570812185L;

  private static final String OFFER_TYPE_HREF = "weblink";
  private static final String OFFER_TYPE_INTERSTITIAL = "interstitial";
  private static final String OFFER_TYPE_GOOGLEPLAY = "googleplay";
  private static final String OFFER_TYPE_AMAZON = "amazon";
  private static final String OFFER_TYPE_SAMSUNG = "samsung";

  /**
   * Used when assetLimit is null, zero or negative.
   */
  private static final int DEFAULT_ASSET_LIMIT = 3;

  private String affiliateRedirectUrl;
  private Boolean embeddedWebView;
  private Long id;
  private String name;
  private String href;
  private String htmlPackage;
  private String type;
  private String targetBundleId;
  private String transitionType;
  private String splitGroup;
  private Double weightedPriority;
  private List<OfferImageData> imageBundles;
  private Integer assetLimit;
  /**
   * Transient, so it is not serialised and is null on a deserialised offer until it is set again.
   */
  private transient AssetListProvider assetListProvider;

  @Override
  public String toString() {
    return "Offer{" +
        "name='" + name + '\'' +
        ", id=" + id +
        ", targetBundleId='" + targetBundleId + '\'' +
        ", href='" + href + '\'' +
        ", type='" + type + '\'' +
        ", htmlPackage='" + htmlPackage + '\'' +
        ", embeddedWebView=" + embeddedWebView +
        ", weightedPriority=" + weightedPriority +
        ", imageBundles=" + imageBundles +
        '}';
  }

  public OfferType getOfferType() {
    // A null or empty type throws. Any other unmatched string, including a case variant such as
    // "WEBLINK", maps to OFFER_TYPE_UNKNOWN.
    if ((type == null) || type.isEmpty()) {
      throw new IllegalStateException("No offer type set");
    }

    OfferType ot = OfferType.OFFER_TYPE_UNKNOWN;

    if (type.equals(OFFER_TYPE_HREF)) {
      ot = OfferType.OFFER_TYPE_HREF;
    } else if (type.equals(OFFER_TYPE_INTERSTITIAL)) {
      ot = OfferType.OFFER_TYPE_INTERSTITIAL;
    } else if (type.equals(OFFER_TYPE_GOOGLEPLAY)) {
      ot = OfferType.OFFER_TYPE_GOOGLEPLAY;
    } else if (type.equals(OFFER_TYPE_AMAZON)) {
      ot = OfferType.OFFER_TYPE_AMAZON;
    } else if (type.equals(OFFER_TYPE_SAMSUNG)) {
      ot = OfferType.OFFER_TYPE_SAMSUNG;
    }

    return ot;
  }

  public Long getId() {
    return id;
  }

  public String getTargetBundleId() {
    return targetBundleId;
  }

  public String getHref() {
    return href;
  }

  public String getType() {
    return type;
  }

  public String getHtmlPackage() {
    return htmlPackage;
  }

  public String getName() {
    return name;
  }

  public Boolean getEmbeddedWebView() {
    return embeddedWebView;
  }

  public void setId(Long id) {
    this.id = id;
  }

  public void setTargetBundleId(String targetBundleId) {
    this.targetBundleId = targetBundleId;
  }

  public void setHref(String href) {
    this.href = href;
  }

  public void setType(String type) {
    this.type = type;
  }

  public void setHtmlPackage(String htmlPackage) {
    this.htmlPackage = htmlPackage;
  }

  public void setName(String name) {
    this.name = name;
  }

  public void setEmbeddedWebView(Boolean embeddedWebView) {
    this.embeddedWebView = embeddedWebView;
  }

  public String getAffiliateRedirectUrl() {
    return affiliateRedirectUrl;
  }

  public void setAffiliateRedirectUrl(String affiliateRedirectUrl) {
    this.affiliateRedirectUrl = affiliateRedirectUrl;
  }

  public Double getWeightedPriority() {
    return weightedPriority;
  }

  public void setWeightedPriority(Double weightedPriority) {
    this.weightedPriority = weightedPriority;
  }

  public List<OfferImageData> getImageBundles() {
    return imageBundles;
  }

  public void setImageBundles(List<OfferImageData> imageBundles) {
    this.imageBundles = imageBundles;
  }

  public String getTransitionType() {
    return transitionType;
  }

  public void setTransitionType(String transitionType) {
    this.transitionType = transitionType;
  }

  public String getSplitGroup() {
    return splitGroup;
  }

  public void setSplitGroup(String splitGroup) {
    this.splitGroup = splitGroup;
  }

  public Integer getAssetLimit() {
    return assetLimit;
  }

  public void setAssetLimit(Integer assetLimit) {
    this.assetLimit = assetLimit;
  }

  public AssetListProvider getAssetListProvider() {
    return assetListProvider;
  }

  public void setAssetListProvider(AssetListProvider assetListProvider) {
    this.assetListProvider = assetListProvider;
  }

  /**
   * Returns true once at least one of the shown bundles has a bitmap. An offer with null bundles
   * is never ready.
   */
  public boolean readyToDisplay() {
    boolean ready = false;
    final List<Bitmap> images = offerImages();
    if ((images != null) && !images.isEmpty()) {
      ready = true;
    }
    return ready;
  }

  public int offerImageCount() {
    // Unlike offerImages, which returns an empty list, this throws when there are no bundles.
    if (imageBundles == null) {
      throw new IllegalStateException("Offer data doesn't have any images??");
    }

    return maximumNumberOfImagesToDisplay();
  }

  private int maximumNumberOfImagesToDisplay() {

    // Examples: assetLimit null or 0 with 5 bundles gives min(3, 5) = 3, and assetLimit 4 with 2
    // bundles gives min(4, 2) = 2.
    return Math.min(
        ((assetLimit != null) && (assetLimit > 0)) ? assetLimit : DEFAULT_ASSET_LIMIT,
        imageBundles.size()
    );
  }

  public List<Bitmap> offerImages() {

    final List<Bitmap> finalOfferImages;
    if (imageBundles == null) {
      finalOfferImages = Collections.emptyList();
    } else {
      final int maximumNumberOfImagesToDisplay = maximumNumberOfImagesToDisplay();
      finalOfferImages = new ArrayList<>(maximumNumberOfImagesToDisplay);
      // Bundles without a bitmap are skipped, so the result can be shorter than the limit and its
      // positions need not match bundle indexes.
      for (int index = 0; index < maximumNumberOfImagesToDisplay; ++index) {
        final OfferImageData imageBundle = imageBundles.get(index);
        final Bitmap bitmap = imageBundle.getBitmap();
        if (bitmap != null) {
          finalOfferImages.add(bitmap);
        }
      }
    }

    return finalOfferImages;
  }

  public String offerImageName(int index) {
    String imageName = "unknown";

    // A null bundle list, or an index at or past the end, gives "unknown".
    if ((imageBundles != null) && (index < imageBundles.size())) {
      OfferImageData imageData = imageBundles.get(index);
      imageName = imageData.getImageName();
    }

    return imageName;
  }

  public void imageDownloadedForUrl(final Context context, final byte[] imageData, final String urlString) {
    // Every bundle whose URL equals urlString gets the bytes, so repeated URLs are all filled.
    for (OfferImageData imageBundle : imageBundles) {
      if (imageBundle.getImageUrl().compareTo(urlString) == 0) {
        imageBundle.setBitmapData(imageData);
      }
    }

    // The broadcast is sent even if no bundle matched. Receivers registered for
    // "offerimagesupdated" get the offer id, the raw bytes and the current display limit.
    final Intent intent = new Intent("offerimagesupdated");
    intent.putExtra("identifier", getId());
    intent.putExtra("image", imageData);
    intent.putExtra("imageLimit", maximumNumberOfImagesToDisplay());
    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
  }

  /**
   * Values returned by getOfferType. OFFER_TYPE_UNKNOWN covers any unmatched non-empty type.
   */
  public enum OfferType {
    OFFER_TYPE_UNKNOWN,
    OFFER_TYPE_HREF,
    OFFER_TYPE_INTERSTITIAL,
    OFFER_TYPE_GOOGLEPLAY,
    OFFER_TYPE_AMAZON,
    OFFER_TYPE_SAMSUNG
  }
}
