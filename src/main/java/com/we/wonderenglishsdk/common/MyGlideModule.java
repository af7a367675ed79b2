/*
 * Glide module that scales Glide's computed default memory cache and bitmap pool by 1.5 and
 * registers the HttpURLConnection-based loader for GlideUrl models.
 */
package com.we.wonderenglishsdk.common;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.stream.HttpUrlGlideUrlLoader;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;

public class MyGlideModule implements GlideModule {
    @Override public void applyOptions(Context context, GlideBuilder builder) {
        MemorySizeCalculator calculator = new MemorySizeCalculator(context.getApplicationContext());
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // A default of 20 MB becomes 30 MB; the int cast truncates any fraction.
        int customMemoryCacheSize = (int) (defaultMemoryCacheSize * 1.5);
        int customBitmapPoolSize = (int) (defaultBitmapPoolSize * 1.5);

        builder.setMemoryCache(new LruResourceCache(customMemoryCacheSize));
        builder.setBitmapPool(new LruBitmapPool(customBitmapPoolSize));
    }

    /**
     * Maps GlideUrl models to InputStreams fetched through HttpUrlGlideUrlLoader.
     */
    @Override public void registerComponents(Context context, Glide glide) {
        // register ModelLoaders here.
        glide.register(GlideUrl.class, InputStream.class, new HttpUrlGlideUrlLoader.Factory());
    }
}
