/*
 * A GridLayoutManager that only forwards setSpanSizeLookup to the base class, so it lays out
 * exactly like GridLayoutManager.
 */
package com.synotra.player.util

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

class SpannableGridLayoutManager(context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    override fun setSpanSizeLookup(spanSizeLookup: SpanSizeLookup?) {
        super.setSpanSizeLookup(spanSizeLookup)
    }
}
