package com.evnotia.common.utils;

import android.content.Context;

import com.evnotia.model.Brand_CustomListItem;

import java.util.List;

/**
 * The bucket list of Brand, with Brand_CustomListItem elements. T is not used.
 */
public abstract class BucketListAdapter_Brand<T> extends BucketListAdapter<Brand_CustomListItem> {

    public BucketListAdapter_Brand(Context ctx, List<Brand_CustomListItem> elements) {
        super(ctx, elements);
    }
}
