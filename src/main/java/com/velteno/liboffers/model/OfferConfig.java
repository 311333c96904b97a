/*
 * Holds the offer configuration as nullable fields and decodes three of its string settings.
 * telemetryStreams is read as a set of letters, each turning on one telemetry stream.
 * rotationAlgorithm and imageDownloadPolicy are matched against fixed names and mapped to enums,
 * falling back to UNKNOWN or NONE. OfferImageQueueDownloadPolicyFactory reads the decoded image
 * download policy to pick the order in which offer images are fetched. The wrapper getters return
 * the stored values as they are, so any of them can return null.
 */
package com.velteno.liboffers.model;

import java.io.Serializable;

public class OfferConfig implements Serializable {

  /**
   * A fixed serial version keeps serialised configs readable for as long as this value stays the
   * same.
   */
  private static final long serialVersionUID = -4659459355130365769L;

  private String gameName;
  private Boolean enforceOrder;
  private Integer numberOfOffersAutoReleased;
  private Integer numberOfOffersCornerTap;
  private Integer numberOfOffers;
  private String countryCode;
  /**
   * Read letter by letter: "e" enables events, "v" page views and "o" conversions, in any order or
   * combination.
   */
  private String telemetryStreams;
  private Integer telemetryThrottle;
  private Boolean greyBackground;
  private Boolean enableGreyBackgroundAfterAutoRelease;
  private String latestVersion;
  private Integer firstOfferWait;
  private String googleAccount;
  private Boolean disableEmbeddedAppStore;

  private Double bubbleSizeAdjust;
  private Double cornerPositionAdjust;

  /**
   * Raw setting; getDecodedRotationAlgorithm turns it into the enum.
   */
  private String rotationAlgorithm;
  private String conversionServerUrl;
  private String webAppVersion;
  /**
   * Raw setting; getDecodedImageDownloadPolicy turns it into the enum.
   */
  private String imageDownloadPolicy;
  private Integer maxConcurrentImageDownloads;

  /**
   * UNKNOWN is returned for a null or unmatched rotationAlgorithm string.
   */
  public enum RotationAlgorithm {
    UNKNOWN,
    ORDERED_LIST,
    ROUND_ROBIN,
    COMPLETELY_RANDOM,
    WEIGHTED_RANDOM
  }

  /**
   * NONE stands for a null or unmatched imageDownloadPolicy string. The policy factory treats NONE
   * the same as OFFER_ORDER.
   */
  public enum OfferImageDownloadPolicy {
    NONE,
    OFFER_ORDER,
    FIRST_IMAGE_PRIORITY
  }

  @Override
  public String toString() {
    return "OfferConfig{" +
        "gameName='" + gameName + '\'' +
        ", enforceOrder=" + enforceOrder +
        ", numberOfOffersAutoReleased=" + numberOfOffersAutoReleased +
        ", numberOfOffersCornerTap=" + numberOfOffersCornerTap +
        ", numberOfOffers=" + numberOfOffers +
        ", countryCode='" + countryCode + '\'' +
        ", telemetryStreams='" + telemetryStreams + '\'' +
        ", greyBackground=" + greyBackground +
        ", enableGreyBackgroundAfterAutoRelease=" + enableGreyBackgroundAfterAutoRelease +
        ", latestVersion='" + latestVersion + '\'' +
        ", firstOfferWait=" + firstOfferWait +
        ", googleAccount='" + googleAccount + '\'' +
        ", disableEmbeddedAppStore=" + disableEmbeddedAppStore +
        ", bubbleSizeAdjust=" + bubbleSizeAdjust +
        ", cornerPositionAdjust=" + cornerPositionAdjust +
        ", rotationAlgorithm='" + rotationAlgorithm + '\'' +
        ", conversionServerUrl='" + conversionServerUrl + '\'' +
        ", webAppVersion='" + webAppVersion + '\'' +
        ", imageDownloadPolicy='" + imageDownloadPolicy + '\'' +
        ", maxConcurrentImageDownloads='" + maxConcurrentImageDownloads + '\'' +
        '}';
  }

  /**
   * Plain substring search, so a letter counts anywhere in the string. For example, "ve" enables
   * page views and events but not conversions, and a null string disables every stream.
   */
  private boolean trueIfContains(String cs) {
    return (telemetryStreams != null) && telemetryStreams.contains(cs);
  }

  public boolean telemetryStreamsGoogleEventsEnabled() {
    return trueIfContains("e");
  }

  public boolean telemetryStreamsGooglePageViewsEnabled() {
    return trueIfContains("v");
  }

  public boolean telemetryStreamsConversionEnabled() {
    return trueIfContains("o");
  }

  public String getGameName() {
    return gameName;
  }

  public void setGameName(String gameName) {
    this.gameName = gameName;
  }

  public Boolean getEnforceOrder() {
    return enforceOrder;
  }

  public void setEnforceOrder(Boolean enforceOrder) {
    this.enforceOrder = enforceOrder;
  }

  public Integer getNumberOfOffersAutoReleased() {
    return numberOfOffersAutoReleased;
  }

  public void setNumberOfOffersAutoReleased(Integer numberOfOffersAutoReleased) {
    this.numberOfOffersAutoReleased = numberOfOffersAutoReleased;
  }

  public Integer getNumberOfOffersCornerTap() {
    return numberOfOffersCornerTap;
  }

  public void setNumberOfOffersCornerTap(Integer numberOfOffersCornerTap) {
    this.numberOfOffersCornerTap = numberOfOffersCornerTap;
  }

  public Integer getNumberOfOffers() {
    return numberOfOffers;
  }

  public void setNumberOfOffers(Integer numberOfOffers) {
    this.numberOfOffers = numberOfOffers;
  }

  public String getCountryCode() {
    return countryCode;
  }

  public void setCountryCode(String countryCode) {
    this.countryCode = countryCode;
  }

  public String getTelemetryStreams() {
    return telemetryStreams;
  }

  /**
   * Stored without checking; letters other than e, v and o are ignored by the stream checks.
   */
  public void setTelemetryStreams(String telemetryStreams) {
    this.telemetryStreams = telemetryStreams;
  }

  public Integer getTelemetryThrottle() {
    return telemetryThrottle;
  }

  public void setTelemetryThrottle(Integer telemetryThrottle) {
    this.telemetryThrottle = telemetryThrottle;
  }

  public Boolean getGreyBackground() {
    return greyBackground;
  }

  public void setGreyBackground(Boolean greyBackground) {
    this.greyBackground = greyBackground;
  }

  public Boolean getEnableGreyBackgroundAfterAutoRelease() {
    return enableGreyBackgroundAfterAutoRelease;
  }

  public void setEnableGreyBackgroundAfterAutoRelease(Boolean enableGreyBackgroundAfterAutoRelease) {
    this.enableGreyBackgroundAfterAutoRelease = enableGreyBackgroundAfterAutoRelease;
  }

  public String getLatestVersion() {
    return latestVersion;
  }

  public void setLatestVersion(String latestVersion) {
    this.latestVersion = latestVersion;
  }

  public Integer getFirstOfferWait() {
    return firstOfferWait;
  }

  public void setFirstOfferWait(Integer firstOfferWait) {
    this.firstOfferWait = firstOfferWait;
  }

  public String getGoogleAccount() {
    return googleAccount;
  }

  public void setGoogleAccount(String googleAccount) {
    this.googleAccount = googleAccount;
  }

  public Boolean getDisableEmbeddedAppStore() {
    return disableEmbeddedAppStore;
  }

  public void setDisableEmbeddedAppStore(Boolean disableEmbeddedAppStore) {
    this.disableEmbeddedAppStore = disableEmbeddedAppStore;
  }

  public Double getBubbleSizeAdjust() {
    return bubbleSizeAdjust;
  }

  public void setBubbleSizeAdjust(Double bubbleSizeAdjust) {
    this.bubbleSizeAdjust = bubbleSizeAdjust;
  }

  public Double getCornerPositionAdjust() {
    return cornerPositionAdjust;
  }

  public void setCornerPositionAdjust(Double cornerPositionAdjust) {
    this.cornerPositionAdjust = cornerPositionAdjust;
  }

  public String getRotationAlgorithm() {
    return rotationAlgorithm;
  }

  /**
   * Stored without checking; an unknown name only shows up when decoded, as UNKNOWN.
   */
  public void setRotationAlgorithm(String rotationAlgorithm) {
    this.rotationAlgorithm = rotationAlgorithm;
  }

  /**
   * Exact, case-sensitive match against the enum names, so "round_robin", an empty string or null
   * all give UNKNOWN.
   */
  public RotationAlgorithm getDecodedRotationAlgorithm() {
    return (rotationAlgorithm == null)
        ? RotationAlgorithm.UNKNOWN
        : rotationAlgorithm.equals("ORDERED_LIST")
            ? RotationAlgorithm.ORDERED_LIST
            : rotationAlgorithm.equals("ROUND_ROBIN")
                ? RotationAlgorithm.ROUND_ROBIN
                : rotationAlgorithm.equals("COMPLETELY_RANDOM")
                    ? RotationAlgorithm.COMPLETELY_RANDOM
                    : rotationAlgorithm.equals("WEIGHTED_RANDOM")
                        ? RotationAlgorithm.WEIGHTED_RANDOM
                        : RotationAlgorithm.UNKNOWN;
  }

  public String getConversionServerUrl() {
    return conversionServerUrl;
  }

  public void setConversionServerUrl(String url) {
    conversionServerUrl = url;
  }

  public String getWebAppVersion() {
    return webAppVersion;
  }

  public void setWebAppVersion(String webAppVersion) {
    this.webAppVersion = webAppVersion;
  }

  public String getImageDownloadPolicy() {
    return imageDownloadPolicy;
  }

  /**
   * Stored without checking; an unknown name only shows up when decoded, as NONE.
   */
  public void setImageDownloadPolicy(String policy) {
    imageDownloadPolicy = policy;
  }

  /**
   * Exact, case-sensitive match: only "OFFER_ORDER" and "FIRST_IMAGE_PRIORITY" decode to their
   * values, and anything else, including null, gives NONE.
   */
  public OfferImageDownloadPolicy getDecodedImageDownloadPolicy() {
    return (imageDownloadPolicy == null)
        ? OfferImageDownloadPolicy.NONE
        : imageDownloadPolicy.equals("OFFER_ORDER")
            ? OfferImageDownloadPolicy.OFFER_ORDER
            : imageDownloadPolicy.equals("FIRST_IMAGE_PRIORITY")
                ? OfferImageDownloadPolicy.FIRST_IMAGE_PRIORITY
                : OfferImageDownloadPolicy.NONE;
  }

  /**
   * May be null, and unboxing a null straight into an int throws NullPointerException.
   */
  public Integer getMaxConcurrentImageDownloads() {
    return maxConcurrentImageDownloads;
  }

  public void setMaxConcurrentImageDownloads(Integer max) {
    maxConcurrentImageDownloads = max;
  }
}
