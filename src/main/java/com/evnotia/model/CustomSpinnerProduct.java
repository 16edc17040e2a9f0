package com.evnotia.model;

/**
 * A product as Search's product task reads it.
 */
public class CustomSpinnerProduct {

    public int ProductId;
    public String productName, ProductImageURL;
}
