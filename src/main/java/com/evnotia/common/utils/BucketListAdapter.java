package com.evnotia.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.List;

/**
 * A list adapter that lays its elements out in rows ("buckets"), one element a row until
 * enableAutoMeasure has measured how many fit.
 */
public abstract class BucketListAdapter<E> extends BaseAdapter {

    protected Context ctx;
    protected List<E> elements;
    protected int bucketSize = 1;

    public BucketListAdapter(Context ctx, List<E> elements) {
        this.ctx = ctx;
        this.elements = elements;
    }

    /**
     * Puts as many elements in a row as fit the screen's width at minElementWidthDip each, at
     * least one: 230 dip on a screen 800 dip wide gives rows of 3.
     */
    public void enableAutoMeasure(float minElementWidthDip) {
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        bucketSize = Math.max(1, (int) (metrics.widthPixels / (minElementWidthDip * metrics.density)));
        notifyDataSetChanged();
    }

    /**
     * Returns the view of one element; position is the element's index in the whole list.
     */
    protected abstract View getBucketElement(int position, E currentElement);

    @Override
    public int getCount() {
        return (elements.size() + bucketSize - 1) / bucketSize;
    }

    @Override
    public Object getItem(int position) {
        return elements.subList(position * bucketSize, Math.min(elements.size(), (position + 1) * bucketSize));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A short last row keeps the elements' width, because the weight sum is a full row's.
        LinearLayout bucket = new LinearLayout(ctx);
        bucket.setWeightSum(bucketSize);
        for (int i = position * bucketSize; i < Math.min(elements.size(), (position + 1) * bucketSize); i++) {
            bucket.addView(getBucketElement(i, elements.get(i)),
                    new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        return bucket;
    }
}
