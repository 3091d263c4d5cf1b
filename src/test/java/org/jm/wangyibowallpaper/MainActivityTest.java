/*
 * Drives MainActivity under Robolectric with native graphics. Each test writes the settings line
 * GlobalClass keeps, launches the activity, and waits with Start.waitFor until Glide and
 * SetWallPaper have posted back. It then checks the tiles, the preview colours, the dialogs and
 * the bitmaps the shadow WallpaperManager received. Tests steer RewardedAd through static flags,
 * which are reset after each test. The settings file persists across starts within one test, and
 * several tests depend on that.
 */
package org.jm.wangyibowallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * The GlobalClass Robolectric builds from the manifest; its settings file is what each started
     * activity reads.
     */
    private final GlobalClass app = (GlobalClass) RuntimeEnvironment.getApplication();

    @After
    public void noRewardedAd() {
        // RewardedAd keeps its flags in statics, so they are cleared after every test, leaving the
        // next one with no ad and no early close.
        RewardedAd.setAvailable(false);
        RewardedAd.setClosedEarly(false);
    }

    private MainActivity start(String config) throws InterruptedException {
        // A null config keeps whatever the file already holds, so a second start in one test sees
        // what the first saved or what the app wrote.
        if (config != null) app.writeToFile(config);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Returns once the preview and every tile have a drawable, or when the ten-second limit
        // passes; in the second case the asserts fail on the late load.
        Start.waitFor(() -> Start.shown(activity));
        return activity;
    }

    /** Whether the bitmap's corner has the colour, give or take the rounding of Glide's scaling. */
    private static boolean near(Bitmap bitmap, String colour) {
        int pixel = bitmap.getPixel(0, 0);
        int expected = Color.parseColor(colour);
        // Each channel may differ by two: an expected red of 200 accepts 198 to 202 and rejects
        // 203.
        return Math.abs(Color.red(pixel) - Color.red(expected)) <= 2
                && Math.abs(Color.green(pixel) - Color.green(expected)) <= 2
                && Math.abs(Color.blue(pixel) - Color.blue(expected)) <= 2;
    }

    private static boolean shows(ImageView view, String colour) {
        return view.getDrawable() != null && near(((BitmapDrawable) view.getDrawable()).getBitmap(), colour);
    }

    /** Presses a set button and returns the result dialog once SetWallPaper has applied the picture. */
    private static Dialog set(MainActivity activity, int button) throws InterruptedException {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(button).performClick();
        // The earlier dialog is remembered so that an older AlertDialog still being the latest
        // does not end the wait.
        Start.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog() != before);
        return ShadowDialog.getLatestDialog();
    }

    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private Bitmap wallpaper(int which) {
        // The shadow keeps the last bitmap set for each flag, so the home and lock screens are
        // checked apart.
        return shadowOf(WallpaperManager.getInstance(app)).getBitmap(which);
    }

    @Test
    public void startShowsFreeRowAndRestoresLanguage() throws Exception {
        MainActivity activity = start(null);
        assertEquals(4, activity.previewLayout.getChildCount());
        assertTrue(shows(activity.previewImage, "#c62828"));

        activity = start("0,0,zh");
        assertEquals("设置壁纸", ((Button) activity.findViewById(R.id.BsetWallpaper)).getText().toString());
    }

    @Test
    public void missingSettingsFallBackToFreeAndEnglish() throws Exception {
        MainActivity activity = start("1");
        assertEquals(4, activity.previewLayout.getChildCount());
        assertEquals("Set wallpaper", ((Button) activity.findViewById(R.id.BsetWallpaper)).getText().toString());
    }

    @Test
    public void choosingPageTwoShowsItsWallpapers() throws Exception {
        MainActivity activity = start(null);
        ((Spinner) activity.findViewById(R.id.page_spinner)).setSelection(1);
        // Page-one pictures already satisfy shown, so the wait also needs the page-two colour in
        // the preview.
        Start.waitFor(() -> Start.shown(activity) && shows(activity.previewImage, "#1565c0"));
        assertTrue(shows(activity.previewImage, "#1565c0"));
        assertTrue(shows((ImageView) activity.previewLayout.getChildAt(1), "#4527a0"));
        assertEquals(4, activity.previewLayout.getChildCount());
    }

    @Test
    public void pickedWallpaperIsSetOnHomeScreen() throws Exception {
        MainActivity activity = start(null);
        activity.previewLayout.getChildAt(1).performClick();
        Start.waitFor(() -> shows(activity.previewImage, "#ef6c00"));
        assertTrue(shows(activity.previewImage, "#ef6c00"));

        Dialog dialog = set(activity, R.id.BsetWallpaper);
        assertEquals(activity.getString(R.string.text_wallpaper_changed), message(dialog));
        // The home-screen bitmap must match the picked tile, not the default first one.
        assertTrue(near(wallpaper(WallpaperManager.FLAG_SYSTEM), "#ef6c00"));
    }

    @Test
    public void wallpaperIsKeptCroppedOrScaledByScreenRatio() throws Exception {
        String[][] cases = {
                {"w360dp-h800dp-xhdpi", "1080x2400"}, // 720x1600, ratio 2.22: kept as is
                {"w360dp-h640dp-xhdpi", "1080x1920"}, // 720x1280, ratio 1.78: cropped to it
                {"w360dp-h760dp-xhdpi", "720x1520"}}; // ratio 2.11: scaled to the screen
        for (String[] screen : cases) {
            // At xhdpi a dp is two pixels, so 360dp gives a 720-pixel-wide screen.
            RuntimeEnvironment.setQualifiers(screen[0]);
            set(start(null), R.id.BsetWallpaper);
            Bitmap bitmap = wallpaper(WallpaperManager.FLAG_SYSTEM);
            assertEquals(screen[0], screen[1], bitmap.getWidth() + "x" + bitmap.getHeight());
        }

        // A square picture taller than a 720x1280 screen is kept whole.
        RuntimeEnvironment.setQualifiers(cases[1][0]);
        MainActivity activity = start(null);
        // Builds the task directly so that a picture of a chosen size can be handed in.
        SetWallPaper task = new SetWallPaper(app, activity, FirebaseAnalytics.getInstance(activity), false, null, 0);
        task.onPreExecute();
        // The 1400x1400 bitmap goes straight to the applying step; a height of 1400 rather than
        // 1280 shows it was not cropped.
        task.onPostExecute(Bitmap.createBitmap(1400, 1400, Bitmap.Config.ARGB_8888));
        assertEquals(1400, wallpaper(WallpaperManager.FLAG_SYSTEM).getHeight());
    }

    @Test
    public void lockScreenIsSetFromAndroid7AndExplainedBefore() throws Exception {
        MainActivity activity = start(null);
        Dialog dialog = set(activity, R.id.BsetLockscreen);
        assertEquals(activity.getString(R.string.text_lockscreen_changed), message(dialog));
        assertTrue(near(wallpaper(WallpaperManager.FLAG_LOCK), "#c62828"));
        dialog.dismiss();

        // Android 7 is API 24; faking API 23 makes the same button lead to the version
        // explanation.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            activity.findViewById(R.id.BsetLockscreen).performClick();
            // The result dialog from above is dismissed but still known, so the wait ends on any
            // newer dialog.
            Start.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
            assertEquals(activity.getString(R.string.text_lockscreen_android_version), message(ShadowDialog.getLatestDialog()));
        } finally {
            // Restored in finally so that a failed assert cannot leave later tests on the faked
            // level.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void interstitialShowsAfterFirstSetOnly() throws Exception {
        MainActivity activity = start(null);
        InterstitialAd first = activity.mInterstitialAd;
        assertNotNull(first);
        set(activity, R.id.BsetWallpaper).dismiss();
        // Idling runs the posted reload; the test takes a new instance as the sign that the ad ran
        // after the first set and another was loaded.
        shadowOf(Looper.getMainLooper()).idle();
        InterstitialAd reloaded = activity.mInterstitialAd;
        assertNotSame(first, reloaded);
        assertNotNull(reloaded);

        set(activity, R.id.BsetWallpaper).dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // The same instance after the second set means no ad was shown or reloaded this time.
        assertSame(reloaded, activity.mInterstitialAd);
    }

    /** Taps the unlock tile and answers "Unlock now". */
    private static void unlockNow(MainActivity activity) {
        // The unlock tile is the last child of the row.
        activity.previewLayout.getChildAt(activity.previewLayout.getChildCount() - 1).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the posted ad load and its callbacks, so toasts and file writes land before
        // the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void unlockWithoutAdAsksToRetry() throws Exception {
        MainActivity activity = start(null);
        unlockNow(activity);
        // RewardedAd fails its load unless setAvailable(true) was called, so unlocking ends in the
        // retry toast and no fifth tile.
        assertEquals(activity.getString(R.string.text_retry_rewarded), ShadowToast.getTextOfLatestToast());
        assertEquals(4, activity.previewLayout.getChildCount());
    }

    @Test
    public void rewardUnlocksPremiumForGood() throws Exception {
        RewardedAd.setAvailable(true);
        // The first ad is closed early, so no reward is granted.
        RewardedAd.setClosedEarly(true);
        MainActivity activity = start(null);
        unlockNow(activity);
        RewardedAd.setClosedEarly(false);
        unlockNow(activity);
        // Even after early close is turned off, the next tap still ends in a retry; only the third
        // tap earns the reward.
        assertEquals(activity.getString(R.string.text_retry_rewarded), ShadowToast.getTextOfLatestToast());
        unlockNow(activity);
        assertEquals(activity.getString(R.string.text_rewarded), ShadowToast.getTextOfLatestToast());
        // The reward sets the second settings field to 1.
        assertEquals("0,1,en", app.readFromFile(app));
        Start.waitFor(() -> Start.shown(activity));
        assertEquals(5, activity.previewLayout.getChildCount());
        assertTrue(shows((ImageView) activity.previewLayout.getChildAt(4), "#00838f"));

        RewardedAd.setAvailable(false);
        // With ads off again, a fresh start still has five tiles, so the saved setting alone keeps
        // premium unlocked.
        assertEquals(5, start(null).previewLayout.getChildCount());
    }

    @Test
    public void menuOpensMoreAppsAndSwitchesToMandarin() throws Exception {
        MainActivity activity = start(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_more_app));
        // More apps starts an intent whose data is a market URI.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().startsWith("market://"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_switch_mandarin));
        assertEquals("0,0,zh", app.readFromFile(app));
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        // Building from the restart intent mimics the relaunch, which reads the zh just written.
        MainActivity chinese = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals("设置锁屏", ((Button) chinese.findViewById(R.id.BsetLockscreen)).getText().toString());
    }
}
