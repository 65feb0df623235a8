/*
 * Resolves resources by name for any Context. Every id lookup passes the stored context and the
 * name to ResourceUtil, and the int it returns comes back unchanged. Both bitmap methods find the
 * drawable id through getDrawableId and decode it with BitmapFactory from the context's resources.
 * Since it needs no Activity, ActivityResourceHolder wraps it to do its name lookups.
 */
package com.zalritra.appframework.core.lib.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalritra.appframework.utils.ResourceUtil;

/**
 * 
 * 获取基本Resource,不依赖于具体的Activity
 * 
 */
public class ResourceHolder implements ResourceHoldable {

    /**
     * Held for this object's whole life; every id lookup and decode goes through it.
     */
    private Context mContext;

    public ResourceHolder(Context context) {
        mContext = context;
    }

    @Override
    public Bitmap getBitmap(String imageName) {
        // Decodes at the resource's own size; BitmapFactory returns null when the data cannot be
        // decoded.
        return BitmapFactory.decodeResource(mContext.getResources(), getDrawableId(imageName));
    }

    @Override
    public Bitmap getBitmap(String imageName, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), getDrawableId(imageName));
        // Scaling happens only when both sizes are positive: 200×100 gives a scaled copy with
        // filtering, but a width or height of 0 returns the bitmap unscaled.
        if (width > 0 && height > 0) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        return bitmap;
    }

    @Override
    public int getId(String viewId) {
        // Each id getter follows this same pattern, differing only in which ResourceUtil method it
        // calls.
        return ResourceUtil.getId(mContext, viewId);
    }

    @Override
    public int getStringId(String key) {
        return ResourceUtil.getStringId(mContext, key);
    }

    @Override
    public int getLayoutId(String layoutName) {
        return ResourceUtil.getLayoutId(mContext, layoutName);
    }

    @Override
    public int getDrawableId(String drawableName) {
        return ResourceUtil.getDrawableId(mContext, drawableName);
    }

    @Override
    public int getStyleId(String styleName) {
        return ResourceUtil.getStyleId(mContext, styleName);
    }

    @Override
    public int getAnimId(String animName) {
        return ResourceUtil.getAnimId(mContext, animName);
    }

    @Override
    public int getColorId(String colorName) {
        return ResourceUtil.getColorId(mContext, colorName);
    }

    @Override
    public int getDimenId(String dimenName) {
        return ResourceUtil.getDimenId(mContext, dimenName);
    }

    @Override
    public int getRawId(String rawName) {
        return ResourceUtil.getRawId(mContext, rawName);
    }

    @Override
    public int getStringArrayId(String arrayName) {
        return ResourceUtil.getStringArrayId(mContext, arrayName);
    }
}
