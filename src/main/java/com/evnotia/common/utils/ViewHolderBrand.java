/*
 * Package-private brand holder with a view constructor and static FrameLayout.
 */
package com.evnotia.common.utils;

import android.view.View;
import android.widget.FrameLayout;

class ViewHolderBrand {

    ViewHolderBrand(View view) {
    }

    private static FrameLayout card;
}
