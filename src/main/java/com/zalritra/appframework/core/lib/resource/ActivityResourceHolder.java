/*
 * Resolves Android resources by name for one Activity. Every ResourceHoldable lookup is passed to
 * a ResourceHolder built from the same activity, used as its Context. getText, findView and
 * getAssetManager add activity-bound calls: the name is first turned into an id through that
 * holder, and the id is then handed to the Activity.
 */
package com.zalritra.appframework.core.lib.resource;

import android.app.Activity;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.view.View;

/**
 * 
 * 根据Activity 来获取资源文件
 * 
 */
public class ActivityResourceHolder implements ResourceHoldable {

    private Activity mActivity;
    private ResourceHoldable mHolder;

    public ActivityResourceHolder(Activity activity) {
        mActivity = activity;
        mHolder = new ResourceHolder(activity);
    }

    public CharSequence getText(String resName) {
        // The name is turned into a string id by the holder, and then the activity loads the text
        // for that id.
        return mActivity.getText(mHolder.getStringId(resName));
    }

    public View findView(String resName) {
        // The lookup searches the activity's current content view; Activity.findViewById returns
        // null when no view there has the resolved id.
        return mActivity.findViewById(mHolder.getId(resName));
    }

    public AssetManager getAssetManager() {
        return mActivity.getAssets();
    }

    @Override
    public Bitmap getBitmap(String imageName) {
        return mHolder.getBitmap(imageName);
    }

    @Override
    public Bitmap getBitmap(String imageName, int width, int height) {
        return mHolder.getBitmap(imageName, width, height);
    }

    @Override
    public int getId(String viewId) {
        return mHolder.getId(viewId);
    }

    @Override
    public int getStringId(String key) {
        return mHolder.getStringId(key);
    }

    @Override
    public int getLayoutId(String layoutName) {
        return mHolder.getLayoutId(layoutName);
    }

    @Override
    public int getDrawableId(String drawableName) {
        return mHolder.getDrawableId(drawableName);
    }

    @Override
    public int getStyleId(String styleName) {
        return mHolder.getStyleId(styleName);
    }

    @Override
    public int getAnimId(String animName) {
        return mHolder.getAnimId(animName);
    }

    @Override
    public int getColorId(String colorName) {
        return mHolder.getColorId(colorName);
    }

    @Override
    public int getDimenId(String dimenName) {
        return mHolder.getDimenId(dimenName);
    }

    @Override
    public int getRawId(String rawName) {
        return mHolder.getRawId(rawName);
    }

    @Override
    public int getStringArrayId(String arrayName) {
        return mHolder.getStringArrayId(arrayName);
    }

}
