/*
 * Glide bitmap transformation that blurs an image in place with RenderScript's intrinsic blur at a
 * fixed radius. Equality, hash code and the disk cache key all come from the ID and the radius
 * alone, so Glide treats two instances with the same radius as the same transformation and can
 * reuse cached results.
 */
package com.evvitix.ixonosott.temp1.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {
    private Context mContext;
    private int mRadius;

    /**
     * The ID and the radius together form the cache identity; changing the ID string would make
     * every earlier cached blur miss.
     */
    private static final String ID = "com.bumptech.glide.transformations.BlurTransformation";
    private static final byte[] ID_BYTES = ID.getBytes(Charset.forName("UTF-8"));

    public BlurTransformation(Context context, int radius) {
        this.mContext = context;
        this.mRadius = radius;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // A RenderScript context is created and destroyed on every call, so no RenderScript state
        // is kept between transforms.
        RenderScript renderScript = RenderScript.create(mContext);

        // The input allocation wraps the source bitmap, and the output takes its type, so size and
        // pixel format match.
        Allocation allocationIn = Allocation.createFromBitmap(renderScript, toTransform, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        Allocation allocationOut = Allocation.createTyped(renderScript, allocationIn.getType());

        // The blur works on four unsigned bytes per pixel; RenderScript's blur accepts radii
        // greater than 0 and up to 25.
        ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        scriptIntrinsicBlur.setRadius(mRadius);
        scriptIntrinsicBlur.setInput(allocationIn);
        scriptIntrinsicBlur.forEach(allocationOut);

        // The blurred pixels overwrite the input bitmap, which is also the returned object; the
        // allocations, script and context are destroyed only after this copy.
        allocationOut.copyTo(toTransform);
        allocationIn.destroy();
        allocationOut.destroy();
        scriptIntrinsicBlur.destroy();
        renderScript.destroy();

        return toTransform;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(String.valueOf(mRadius).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Only the radius is compared; two instances built with different contexts but the same
        // radius are equal.
        return o instanceof BlurTransformation && ((BlurTransformation) o).mRadius == mRadius;
    }

    @Override
    public int hashCode() {
        // Matches equals: the same radius gives the same hash.
        return ID.hashCode() * 31 + mRadius;
    }

}
