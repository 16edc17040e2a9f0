package com.evnotia.common.utils;

import android.content.Context;

import com.evnotia.model.Products_CustomListItem;

import java.util.List;

/**
 * The bucket list of Products, ProductList, BrandList and ItemsSearchList, with Products_CustomListItem elements. T is not used.
 */
public abstract class BucketListAdapter_Products<T> extends BucketListAdapter<Products_CustomListItem> {

    public BucketListAdapter_Products(Context ctx, List<Products_CustomListItem> elements) {
        super(ctx, elements);
    }
}
