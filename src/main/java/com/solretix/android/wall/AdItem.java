/*
 * Holds one ad's data as plain strings. Setters fill the fields, and the list adapter, the
 * download task and the click handlers read them back. It implements Serializable, and because
 * every field is a String the whole item can go through Java serialization. No field is checked or
 * given a default, so each getter returns null until its setter has been called.
 */
package com.solretix.android.wall;

import java.io.Serializable;

class AdItem implements Serializable {

    /**
     * sourceUrl, sourceTag and landingUrl have setters but no getters in this class, so nothing
     * here reads those values back.
     */
    private String id, randomCode, packageName, type, clickType, downloadUrl;
    private String name, description, content, imageUrl, extra, landingUrl;
    private String actionUrl, buttonText, subtitle, sourceUrl, sourceTag;

    /**
     * adType is a separate field from type. The list adapter picks its row layout from type, never
     * from this field.
     */
    private String adType;

    /** "2": the ad rotates in the wall's top banner instead of a list row. */
    private String showType;

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSourceTag(String sourceTag) {
        this.sourceTag = sourceTag;
    }

    public String getActionUrl() {
        return actionUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getId() {
        return id;
    }

    public void setActionUrl(String actionUrl) {
        this.actionUrl = actionUrl;
    }

    /**
     * The list adapter calls "2".equals(getType()), so a null type is safe and falls through to
     * the icon-and-text row.
     */
    public String getType() {
        return type;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getContent() {
        return content;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The list adapter takes the last path segment of this URL to build its image cache file name.
     */
    public String getImageUrl() {
        return imageUrl;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getClickType() {
        return clickType;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * DownloadTask splits this on '?' and reads the file name and extension from what comes before
     * it, so the value must not be null when a download starts.
     */
    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtra() {
        return extra;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /**
     * The click handler sends this together with getId() when it reports a click.
     */
    public String getRandomCode() {
        return randomCode;
    }

    public void setClickType(String clickType) {
        this.clickType = clickType;
    }

    public String getDescription() {
        return description;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRandomCode(String randomCode) {
        this.randomCode = randomCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }
}
