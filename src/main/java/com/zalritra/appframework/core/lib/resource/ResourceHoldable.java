/*
 * Contract for looking up resources by name: bitmaps decoded from drawables, and integer ids for
 * views, strings, layouts, drawables, styles, animations, colors, dimensions, raw files and string
 * arrays.
 */
package com.zalritra.appframework.core.lib.resource;

import android.graphics.Bitmap;

public interface ResourceHoldable {
    public Bitmap getBitmap(String imageName);

    /**
     * Width and height give the size to scale the decoded bitmap to.
     */
    public Bitmap getBitmap(String imageName, int width, int height);

    public int getId(String viewId);

    public int getStringId(String key);

    public int getLayoutId(String layoutName);

    public int getDrawableId(String drawableName);

    public int getStyleId(String styleName);

    public int getAnimId(String animName);

    public int getColorId(String colorName);

    public int getDimenId(String dimenName);

    public int getRawId(String rawName);

    public int getStringArrayId(String arrayName);
}
