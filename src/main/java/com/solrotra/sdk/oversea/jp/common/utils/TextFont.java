package com.solrotra.sdk.oversea.jp.common.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

/**
 * A typeface loaded from the assets, applied to the SDK's text views.
 */
public class TextFont {
    /**
     * Null when setFont was never called; apply then leaves the view unchanged.
     */
    private final Typeface typeface;

    private TextFont(Builder builder) {
        this.typeface = builder.typeface;
    }

    public void apply(TextView textView) {
        if (textView != null && typeface != null) {
            textView.setTypeface(typeface);
        }
    }

    public static class Builder {
        private Typeface typeface;

        /**
         * assetName is the font file's path inside the assets folder.
         */
        public Builder setFont(Context context, String assetName) {
            // A missing asset throws here, at build time, not later in apply.
            this.typeface = Typeface.createFromAsset(context.getAssets(), assetName);
            return this;
        }

        public TextFont build() {
            return new TextFont(this);
        }
    }
}
