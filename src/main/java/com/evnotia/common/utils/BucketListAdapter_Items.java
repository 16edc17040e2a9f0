package com.evnotia.common.utils;

import android.content.Context;

import com.evnotia.model.Items_CustomListItem;

import java.util.List;

/**
 * The bucket list of Items, with Items_CustomListItem elements. T is not used.
 */
public abstract class BucketListAdapter_Items<T> extends BucketListAdapter<Items_CustomListItem> {

    public BucketListAdapter_Items(Context ctx, List<Items_CustomListItem> elements) {
        super(ctx, elements);
    }
}
