/*
 * Subclasses Glide's RequestBuilder to offer its builder calls under with-prefixed names that
 * return this subtype, so chains keep these methods. Each method delegates to one Glide call and
 * casts the result back. The casts hold because Glide returns either the builder itself or a
 * clone, and a clone keeps this class.
 */
package com.velvitra.sticker.imageloader;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.request.RequestListener;

public final class ImageRequestBuilder<TranscodeType> extends RequestBuilder<TranscodeType> {

    /**
     * Package-private, so builders are created by code in this package, which passes Glide's own
     * request manager and target class.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager,
                           Class<TranscodeType> transcodeClass, Context context) {
        super(glide, requestManager, transcodeClass, context);
    }

    // The builder holds its own options, so the override height already set is kept.
    public ImageRequestBuilder<TranscodeType> withWidth(int width) {
        return (ImageRequestBuilder<TranscodeType>) override(width, getOverrideHeight());
    }

    /**
     * Mirrors withWidth and keeps the width already set, so withWidth(100) followed by
     * withHeight(50) ends as override(100, 50).
     */
    public ImageRequestBuilder<TranscodeType> withHeight(int height) {
        return (ImageRequestBuilder<TranscodeType>) override(getOverrideWidth(), height);
    }

    public ImageRequestBuilder<TranscodeType> withRequestListener(RequestListener<TranscodeType> requestListener) {
        return (ImageRequestBuilder<TranscodeType>) super.listener(requestListener);
    }

    public ImageRequestBuilder<TranscodeType> withTransition(TransitionOptions<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>)super.transition(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> withThumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.thumbnail(thumbnailRequest);
    }

    public ImageRequestBuilder<TranscodeType> withModel(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.load(model);
    }

    public ImageRequestBuilder<TranscodeType> withUrl(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.load(string);
    }
    public ImageRequestBuilder<TranscodeType> copy() {
        // Glide's clone gives a separate builder with its own copy of the options, so changes made
        // to the copy leave this one as it was.
        return (ImageRequestBuilder<TranscodeType>) super.clone();
    }
}
