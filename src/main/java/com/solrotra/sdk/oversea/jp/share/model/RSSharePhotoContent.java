/*
 * Share payload that adds a photo Uri to the RSShareContent base; the Builder holds the Uri until
 * build() hands the builder to the protected constructor, which copies it into a final field.
 */
package com.solrotra.sdk.oversea.jp.share.model;

import android.net.Uri;

public class RSSharePhotoContent extends RSShareContent<RSSharePhotoContent, RSSharePhotoContent.Builder> {

    private final Uri photoUri;

    protected RSSharePhotoContent(Builder builder) {
        super(builder);
        // Null when setPhotoUri was never called.
        photoUri = builder.photoUri;
    }

    public Uri getPhotoUri() {
        return photoUri;
    }

    public static class Builder extends RSShareContent.Builder<RSSharePhotoContent, Builder> {

        private Uri photoUri;

        public Builder() {

        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            return this;
        }

        @Override
        public RSSharePhotoContent build() {
            return new RSSharePhotoContent(this);
        }
    }
}
