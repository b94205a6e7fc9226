/*
 * Saves the chosen wallpaper index in shared preferences under "skin_type" and applies the
 * matching drawable, either to a given ImageView or to the activity window. Both arrays are
 * indexed by that value, and slot 0 holds 0, meaning no wallpaper. toggleSkins saves and then
 * repaints, while initSkins reapplies the saved choice.
 */
package com.talmemex.utils;

import android.app.Activity;
import android.widget.ImageView;

import com.quamelio.my_library.util.Logger;
import com.quamelio.my_library.util.SharedPreferenceUtil;
import com.talmemex.R;

public class SkinSettingManager {
    // ImageView
    private ImageView mSkinView;
    // 皮肤资源
    public static int[] skinResources = {0, R.drawable.wallpaper1,
            R.drawable.wallpaper2, R.drawable.wallpaper3, R.drawable.wallpaper4,
            R.drawable.wallpaper5, R.drawable.wallpaper6, R.drawable.wallpaper7,
            R.drawable.wallpaper10,R.drawable.wallpaper13,R.drawable.wallpaper14,
            R.drawable.wallpaper15,R.drawable.wallpaper16,R.drawable.wallpaper17,
            R.drawable.wallpaper18,R.drawable.wallpaper19,R.drawable.wallpaper20,
    };
    // 皮肤资源
    public static int[] skinPreviewResources = {0, R.drawable.wallpaper1_,
            R.drawable.wallpaper2_, R.drawable.wallpaper3_, R.drawable.wallpaper4_,
            R.drawable.wallpaper5_, R.drawable.wallpaper6_, R.drawable.wallpaper7_,
            R.drawable.wallpaper10_,R.drawable.wallpaper13_,R.drawable.wallpaper14_,
            R.drawable.wallpaper15_,R.drawable.wallpaper16_,R.drawable.wallpaper17_,
            R.drawable.wallpaper18_,R.drawable.wallpaper19_,R.drawable.wallpaper20_,
    };

    public SharedPreferenceUtil preferenceUtil;
    private Activity mActivity;

    /**
     * Use this form when the wallpaper is drawn into an ImageView; initSkins then sets the view's
     * image instead of the window background.
     */
    public SkinSettingManager(Activity act, ImageView skinView) {
        mActivity = act;
        mSkinView = skinView;
        preferenceUtil = SharedPreferenceUtil.getInstance(act);
    }

    /**
     * Without an ImageView, initSkins paints the activity window directly.
     */
    public SkinSettingManager(Activity act) {
        mActivity = act;
        preferenceUtil = SharedPreferenceUtil.getInstance(act);
    }

    public int getSkinType() {
        Logger.v("getSkinType", preferenceUtil.getInt(
                "skin_type", 0) + "");
        return preferenceUtil.getInt(
                "skin_type", 0);
    }

    public void setSkinType(int skinType) {
    	preferenceUtil.putInt("skin_type", skinType, true);
    }

    public int getCurrentSkinRes() {
        int type = getSkinType();
        int count = skinResources.length;
        // Example: with 17 entries, a stored 20 becomes 0 and yields resource 0, meaning no
        // wallpaper.
        if (type >= count) {
            type = 0;
        }
        return skinResources[type];
    }

    public void toggleSkins(int type) {
        setSkinType(type);
        // The old background is cleared first, so when the resource lookup below throws, the
        // Throwable is only printed and the window is left with no background.
        mActivity.getWindow().setBackgroundDrawable(null);
        try {
            mActivity.getWindow().setBackgroundDrawableResource(
            		getCurrentSkinRes());
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    public void initSkins() {
        int id = getCurrentSkinRes();
        // With no ImageView and index 0, nothing changes, so the window keeps whatever background
        // it already had.
        if (mSkinView == null && id != 0) {
            Logger.v("SkinSettingManager", "mSkinView == null");
            mActivity.getWindow().setBackgroundDrawableResource(id);
        } else if (mSkinView != null) {
            if (id != 0) {
                Logger.v("SkinSettingManager", "id != 0");
                mSkinView.setImageResource(id);
            } else {
                Logger.v("SkinSettingManager", "id == 0");
                // Index 0 sets a transparent color resource, so any wallpaper shown earlier in the
                // view is hidden.
                mSkinView.setImageResource(R.color.transparent);
            }
        }
    }
}
