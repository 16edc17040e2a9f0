package com.evnotia.model;

import android.graphics.Bitmap;

/**
 * One item of the Items screen, stored as JSON under "k_Items" when tapped and read back by
 * ItemMaster.
 */
public class Items_CustomListItem {

    public int id;
    public String itemName, shortDescription, longDescription;
    public String MRPPrice, DealerPrice;
    public int ProductId, BrandId;
    public String ItemImageURL, Product, Brand;

    /**
     * Left out of the stored JSON.
     */
    public transient Bitmap bitmapImage;

    public int getId() {
        return id;
    }

    public String getItemName() {
        return itemName;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getMRPPrice() {
        return MRPPrice;
    }

    public String getDealerPrice() {
        return DealerPrice;
    }

    public String getItemImageURL() {
        return ItemImageURL;
    }

    public String getProduct() {
        return Product;
    }

    public String getBrand() {
        return Brand;
    }

    public Bitmap getBitmapImage() {
        return bitmapImage;
    }
}
