/*
 * Glide's app-level module, annotated with @GlideModule, which sets Glide's global defaults when
 * Glide first initializes. It decodes images as RGB_565 and halves the memory cache, bitmap pool
 * and array pool from the sizes Glide computes for the device.
 */
package com.belvalin.regulation.utils;

import android.content.Context;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.bitmap_recycle.LruArrayPool;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

@GlideModule
public class CouponModule extends AppGlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Sizes come from BasicApplication.getInstance(), so BasicApplication.onCreate must have
        // run before Glide is first used; the context parameter is not used.
        MemorySizeCalculator calculator = new MemorySizeCalculator.Builder(BasicApplication.getInstance()).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();
        int defaultArrayPoolSize = calculator.getArrayPoolSizeInBytes();
        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, which halves bitmap memory
        // but drops alpha.
        RequestOptions requestOptions = new RequestOptions()
                .format(DecodeFormat.PREFER_RGB_565);
        //定义默认配置
        builder.setDefaultRequestOptions(requestOptions);
        // 设置LruResourceCache 内存的大小
        builder.setMemoryCache(new LruResourceCache(defaultMemoryCacheSize / 2));
        // 设置LruBitmapPool bitmap 内存池的大小
        builder.setBitmapPool(new LruBitmapPool(defaultBitmapPoolSize / 2));
        // 设置LruArrayPool array 内存池的大小
        builder.setArrayPool(new LruArrayPool(defaultArrayPoolSize / 2));
    }
}
