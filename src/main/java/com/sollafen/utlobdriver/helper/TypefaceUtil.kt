/*
 * Replaces one of Typeface's static font fields with a font loaded from the app's assets, so later
 * reads of that field get the custom font. Any failure, such as an unknown field name or a missing
 * asset, is swallowed and the field stays unchanged.
 */
package com.sollafen.utlobdriver.helper

import android.content.Context
import android.graphics.Typeface

object TypefaceUtil {

    // Replaces a static Typeface field by reflection with a font loaded from assets.
    fun overrideFont(context: Context, defaultFontNameToOverride: String, customFontFileNameInAssets: String) {
        try {
            val customFontTypeface = Typeface.createFromAsset(context.assets, customFontFileNameInAssets)
            val defaultFontTypefaceField = Typeface::class.java.getDeclaredField(defaultFontNameToOverride)
            // Lets reflection write the field even though it is not public.
            defaultFontTypefaceField.isAccessible = true
            // The receiver is null because the field is static.
            defaultFontTypefaceField.set(null, customFontTypeface)
        } catch (e: Exception) {
        }

    }
}
