/*
 * Applies a drawable as the home or lock-screen wallpaper, doing the decoding off the UI thread.
 * onPreExecute opens a progress dialog. doInBackground decodes the drawable named by GlobalClass
 * and logs an analytics event. onPostExecute crops or scales the bitmap to the screen's real size,
 * passes it to WallpaperManager, and then shows a confirmation dialog. Closing that dialog may
 * show the interstitial passed in, depending on setCount. All state comes through the constructor,
 * and, as with any AsyncTask, each instance can be executed only once.
 */
package org.jm.wangyibowallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

public class SetWallPaper extends AsyncTask<Object, Void, Bitmap> {
    private GlobalClass objGlobal;
    private Activity curActivity;
    private ProgressDialog dialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Boolean isLock;
    /**
     * A snapshot of the caller's count taken at click time. The ad is offered when it is 0, 4, 8
     * and so on.
     */
    private Integer setCount;
    private InterstitialAd mInterstitialAd;
    private String wallpaperName;

    public SetWallPaper(GlobalClass globalClass, Activity activity, FirebaseAnalytics firebaseAnalytics, Boolean isLock, InterstitialAd interstitialAd, Integer intSetCount) {
        this.objGlobal = globalClass;
        this.curActivity = activity;
        this.mFirebaseAnalytics = firebaseAnalytics;
        this.isLock = isLock;
        this.mInterstitialAd = interstitialAd;
        this.setCount = intSetCount;
    }

    @Override
    protected Bitmap doInBackground(Object... params) {
        Bitmap ResourceBitmap;
        // If no drawable has this name, resID is 0 and openRawResource throws
        // Resources.NotFoundException.
        wallpaperName = objGlobal.getWallpaperName(0);
        int resID = curActivity.getResources().getIdentifier(wallpaperName, "drawable", curActivity.getApplicationContext().getPackageName());
        InputStream Inputstream = curActivity.getResources().openRawResource(resID);

        ResourceBitmap = BitmapFactory.decodeStream(Inputstream);
        try {
            Inputstream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, wallpaperName);
        // The event name includes the wallpaper name, so each wallpaper is counted as its own
        // event.
        mFirebaseAnalytics.logEvent("SET_" + wallpaperName, bundle);
        return ResourceBitmap;
    }

    @Override
    protected void onPreExecute() {
        // An indeterminate dialog that stays up until onPostExecute finishes setting the
        // wallpaper.
        dialog = ProgressDialog.show(curActivity, curActivity.getString(R.string.title_loading),
                curActivity.getString(R.string.text_please_wait), true);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        Integer deviceWidth = 0;
        Integer deviceHeight = 0;

        Display display = curActivity.getWindowManager().getDefaultDisplay();
        // getRealMetrics includes the system bars and needs API 17. On API 14 to 16, hidden
        // raw-size getters are called by reflection, and if that fails the smaller
        // getWidth/getHeight values are used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realMetrics = new DisplayMetrics();
            display.getRealMetrics(realMetrics);
            deviceWidth = realMetrics.widthPixels;
            deviceHeight = realMetrics.heightPixels;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            try {
                // used reflection here to support Jelly Bean's predecessor by calling deprecated method
                Method mGetRawH = Display.class.getMethod("getRawHeight");
                Method mGetRawW = Display.class.getMethod("getRawWidth");
                deviceWidth = (Integer) mGetRawW.invoke(display);
                deviceHeight = (Integer) mGetRawH.invoke(display);
            } catch (Exception e) {
                deviceWidth = display.getWidth();
                deviceHeight = display.getHeight();
                Log.e("Display Info", "Couldn't use reflection to get the real display metrics.");
            }
        }

        final AlertDialog.Builder dlgAlert = new AlertDialog.Builder(curActivity);
        if (isLock) {
            dlgAlert.setMessage(curActivity.getString(R.string.text_lockscreen_changed));
        } else {
            dlgAlert.setMessage(curActivity.getString(R.string.text_wallpaper_changed));
        }
        dlgAlert.setTitle(R.string.app_name);
        dlgAlert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        dlgAlert.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // For example, setCount 0 or 4 shows the ad when the dialog closes, while 1, 2 or
                // 3 do not.
                if (mInterstitialAd != null) {
                    if (setCount % 4 == 0) { // Every 4 wallpapers change.
                        mInterstitialAd.show(curActivity);
                    }
                }
            }
        });

        final WallpaperManager myWallpaperManager = WallpaperManager.getInstance(curActivity);
        myWallpaperManager.setWallpaperOffsetSteps(1, 1); // Set max roll

        Bitmap resized;
        // Height divided by width picks the branch. At 1080x2400 (≈2.22) the image is used
        // uncropped, at 1080x1920 (≈1.78) rows are cropped, and at 1080x2280 (≈2.11) the image is
        // scaled to exactly the screen size.
        float ratio = ((float) deviceHeight) / deviceWidth;
        if (ratio >= 2.2) {
            resized = Bitmap.createBitmap(result); // No resize
        } else if (ratio <= 2) {
            int height = result.getHeight();
            int width = result.getWidth();
            int PixelFromTop=0;

            if (deviceHeight > height) {
                // For a screen taller than the image, for example 1920 against 1600, the offset is
                // 160 and the height becomes 1440. That keeps rows 160 to 1600, which stays inside
                // the bitmap.
                PixelFromTop = (deviceHeight - height) / 2;
                height = height - PixelFromTop;
            } else {
                if (height > deviceHeight) {
                    // Example: a 1080x2400 image on a 1080x1920 screen (ratio ≈ 1.78) gives (2400
                    // - 1920)/2 = 240. That keeps rows 240 to 2160, a height of 1920. An image
                    // wider in proportion than the screen is kept whole.
                    PixelFromTop = Math.max(0, (height - ((int) (width * ratio))) / 2);
                    height = height - PixelFromTop * 2;
                } else {
                    PixelFromTop = 0;
                }
            }
            // The full width is always kept; only rows are trimmed from the top and bottom.
            resized = Bitmap.createBitmap(result, 0, PixelFromTop, width, height);
        } else {
            resized = Bitmap.createScaledBitmap(result, deviceWidth, deviceHeight, true);
            myWallpaperManager.suggestDesiredDimensions(deviceWidth, deviceHeight);
        }

        try {
            if (isLock) {
                // A null crop hint uses the whole bitmap, and true allows the wallpaper to be
                // backed up. MainActivity only creates lock-screen tasks on API 24 or later, where
                // this overload exists.
                myWallpaperManager.setBitmap(resized, null, true, WallpaperManager.FLAG_LOCK);
            } else {
                myWallpaperManager.setBitmap(resized);
            }
        } catch (IOException e) {
            // An IOException is only printed, and the confirmation below still appears.
            e.printStackTrace();
        }
        // The confirmation shows only while the progress dialog is still up, and the progress
        // dialog is dismissed right after.
        if (dialog.isShowing()) {
            dlgAlert.create().show();
            dialog.dismiss();
        }
    }

}
