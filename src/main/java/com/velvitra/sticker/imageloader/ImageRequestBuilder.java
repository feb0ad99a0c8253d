package com.velvitra.sticker.imageloader;

import com.a.a.e_2;
import com.a.a.k;
import com.a.a.l;
import com.a.a.m;

/**
 * Fluent wrapper over the base request builder that exposes named methods and returns this type
 * for chaining.
 */
public final class ImageRequestBuilder<TranscodeType> extends k<TranscodeType> {

    /**
     * Package-private so builders are only created from within this package.
     */
    ImageRequestBuilder(e_2 glide, l requestTracker,
                           Class<TranscodeType> transcodeClass) {
        super(glide, requestTracker, transcodeClass);
    }

    // Updates the current options in place when they are already ImageOptions, otherwise copies them first.
    public ImageRequestBuilder<TranscodeType> withWidth(int width) {
        if (a() instanceof ImageOptions) {
            // The options returned by the call are stored back in b.
            b = ((ImageOptions) a()).width(width);
        } else {
            // Copies the existing options into a new ImageOptions before the width is set, so
            // values already in b are kept.
            b = new ImageOptions().apply(b).width(width);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> withHeight(int height) {
        if (a() instanceof ImageOptions) {
            b = ((ImageOptions) a()).height(height);
        } else {
            // Same copy rule as withWidth: the existing options are applied first, then the height
            // is set.
            b = new ImageOptions().apply(b).height(height);
        }
        return this;
    }

    public ImageRequestBuilder<TranscodeType> withRequestListener(com.a.a.g.f requestListener) {
        // The casts below assume the base methods return this same builder instance.
        return (ImageRequestBuilder<TranscodeType>) super.a(requestListener);
    }

    public ImageRequestBuilder<TranscodeType> withTransition(m<?, ? super TranscodeType> transitionOptions) {
        return (ImageRequestBuilder<TranscodeType>)super.a(transitionOptions);
    }

    public ImageRequestBuilder<TranscodeType> withThumbnail(com.a.a.g.e<TranscodeType> thumbnailRequest) {
        return (ImageRequestBuilder<TranscodeType>) super.a(thumbnailRequest);
    }

    public ImageRequestBuilder<TranscodeType> withModel(Object model) {
        return (ImageRequestBuilder<TranscodeType>) super.a(model);
    }

    public ImageRequestBuilder<TranscodeType> withUrl(String string) {
        return (ImageRequestBuilder<TranscodeType>) super.a(string);
    }
    public ImageRequestBuilder<TranscodeType> copy() {
        // Returns the builder produced by the base copy, cast to this type.
        return (ImageRequestBuilder<TranscodeType>) super.b();
    }
}
