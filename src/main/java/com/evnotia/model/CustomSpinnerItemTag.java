package com.evnotia.model;

/**
 * One tag row of an item (MRP, Dealer Price, then the tags from ItemDetails).
 */
public class CustomSpinnerItemTag {

    public int id, ItemId, ItemTagId;
    public String ItemTagValue, ItemTag;

    public int getItemTagId() {
        return ItemTagId;
    }

    public String getItemTagValue() {
        return ItemTagValue;
    }

    public String getItemTag() {
        return ItemTag;
    }
}
