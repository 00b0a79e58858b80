package com.mivorio.dev916422.app1062602;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.module.GlideModule;

/**
 * Glide module that requests 32-bit ARGB_8888 decoding, keeping alpha at 4 bytes per pixel instead
 * of RGB_565's 2.
 */
public class GlideConfiguration implements GlideModule
{
    @Override
    public final void applyOptions(GlideBuilder builder)
    {
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
