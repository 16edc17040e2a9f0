package com.evnotia.model;

/**
 * A brand as Search's brand task reads it.
 */
public class CustomSpinnerBrand {

    public int BrandId;
    public String brandName, brandImageURL;
}
