/*
 * Wraps Glide for one Context. Each call to with makes a new wrapper holding the Glide singleton
 * and the RequestManager tied to that context's lifecycle. Each as, asBitmap or load call then
 * starts a fresh ImageRequestBuilder from those three.
 */
package com.velvitra.sticker.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's entry to Glide: with(context) gives the requests of that context's lifecycle, and each
 * request is an ImageRequestBuilder.
 */
public final class ImageLoader {

    private final Glide glide;
    private final RequestManager requestManager;
    private final Context context;

    private ImageLoader(Context context) {
        this.context = context;
        this.glide = Glide.get(context);
        this.requestManager = Glide.with(context);
    }

    public static ImageLoader with(Context context) {
        return new ImageLoader(context);
    }

    public <ResourceType> ImageRequestBuilder<ResourceType> as(Class<ResourceType> resourceClass) {
        return new ImageRequestBuilder<>(glide, requestManager, resourceClass, context);
    }

    public ImageRequestBuilder<Bitmap> asBitmap() {
        // decodeTypeOf makes Glide decode straight to a Bitmap; the cast narrows what apply
        // returns back to the Bitmap builder.
        return (ImageRequestBuilder<Bitmap>) as(Bitmap.class).apply(RequestOptions.decodeTypeOf(Bitmap.class));
    }

    public ImageRequestBuilder<Drawable> load(String string) {
        return as(Drawable.class).withUrl(string);
    }

    public ImageRequestBuilder<Drawable> load(Integer resourceId) {
        return (ImageRequestBuilder<Drawable>) as(Drawable.class).load(resourceId);
    }
}
