package com.evnotia.model;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One row of the catalogue lists: a product (Products, ProductList), a brand (BrandList, and
 * Brand as Brand_CustomListItem) or an item (ItemsSearchList, ItemMaster_Search, and Items as
 * Items_CustomListItem). Each screen fills only the fields it shows; the object travels between
 * screens in intents and in the preferences as JSON.
 */
public class Products_CustomListItem implements Serializable {

    public int id;
    public String productName, imageUrl;

    public int BrandId;
    public String brandName;

    public String itemName, shortDescription, longDescription;
    public String MRPPrice, DealerPrice;
    public int ProductId;
    public String ItemImageURL, Product, Brand;

    /**
     * A Bitmap is neither Serializable nor JSON, so it does not travel with the item.
     */
    public transient Bitmap bitmapImage;

    public int getId() {
        return id;
    }

    public String getProductName() {
        return productName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getBrandId() {
        return BrandId;
    }

    public String getBrandName() {
        return brandName;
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
