/*
 * Plain mutable bean for one advertisement: an id, image URLs in four display sizes, a
 * click-through URL, a category and a target client, all held as strings. Each field is reached
 * only through its own getter and setter pair, which store and return the value with no checks or
 * conversion. A caller or JSON mapper can therefore build an entry with the no-argument
 * constructor and then the setters.
 */
package com.example.dongdongshoucourier.entry;

public class AdvertEntry {
    private String id;//广告唯一标识
    private String minImageURL;//最小尺寸的广告URL
    private String middleImageURL;//中等尺寸的广告URL
    private String bigImageURL;//大尺寸的广告URL
    private String superBigImageURL;//超大尺寸的广告URL
    private String clickURL;//广告点击查看URL
    private String advertisementType;//广告类别
    private String client;//目标客户端

    /**
     * Leaves every field null, so each getter returns null until the matching setter has run.
     */
    public AdvertEntry() {
        super();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMinImageURL() {
        return minImageURL;
    }

    public void setMinImageURL(String minImageURL) {
        this.minImageURL = minImageURL;
    }

    public String getMiddleImageURL() {
        return middleImageURL;
    }

    public void setMiddleImageURL(String middleImageURL) {
        this.middleImageURL = middleImageURL;
    }

    public String getBigImageURL() {
        return bigImageURL;
    }

    public void setBigImageURL(String bigImageURL) {
        this.bigImageURL = bigImageURL;
    }

    public String getSuperBigImageURL() {
        return superBigImageURL;
    }

    public void setSuperBigImageURL(String superBigImageURL) {
        this.superBigImageURL = superBigImageURL;
    }

    public String getClickURL() {
        return clickURL;
    }

    public void setClickURL(String clickURL) {
        this.clickURL = clickURL;
    }

    public String getAdvertisementType() {
        return advertisementType;
    }

    public void setAdvertisementType(String advertisementType) {
        this.advertisementType = advertisementType;
    }

    public String getClient() {
        return client;
    }

    public void setClient(String client) {
        this.client = client;
    }
}
