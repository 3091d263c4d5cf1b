package org.jm.wangyibowallpaper;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * The app's Application. It keeps the page and the selected wallpaper shared by MainActivity and
 * SetWallPaper, names the wallpaper drawables, and reads and writes the settings file.
 */
public class GlobalClass extends Application {
    private static final String TAG = "GlobalClass";
    private static final String CONFIG_FILE = "config.txt";
    private int page = 1;
    private Integer index = 1;

    public void setPage(int page) {
        this.page = page;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    /**
     * The drawable name of wallpaper index on the current page, for example "wp2_3". Index 0 stands
     * for the selected wallpaper.
     */
    public String getWallpaperName(Integer index) {
        return "wp" + page + "_" + (index == 0 ? this.index : index);
    }

    /** The settings file's content, or "" when there is none. */
    public String readFromFile(Context context) {
        try (FileInputStream input = context.openFileInput(CONFIG_FILE)) {
            byte[] buffer = new byte[input.available()];
            int length = input.read(buffer);
            return new String(buffer, 0, Math.max(length, 0), StandardCharsets.UTF_8).trim();
        } catch (IOException e) {
            return "";
        }
    }

    /** Replaces the settings file's content with config. */
    public void writeToFile(String config) {
        try (FileOutputStream output = openFileOutput(CONFIG_FILE, Context.MODE_PRIVATE)) {
            output.write(config.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Could not write the settings file: " + e);
        }
    }
}
