package com.evnotia.model;

/**
 * One brand of the Brand screen, stored as JSON under "k_Brand" when tapped.
 */
public class Brand_CustomListItem {

    public int id;
    public String brandName, imageUrl;

    public int getId() {
        return id;
    }

    public String getBrandName() {
        return brandName;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
