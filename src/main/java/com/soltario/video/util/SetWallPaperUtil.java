package com.soltario.video.util;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Sets a video as the live wallpaper: VideoWallpaperService plays it, and the system's preview
 * lets the user apply it.
 */
public class SetWallPaperUtil {
    private Context context;
    private String path;

    public SetWallPaperUtil(Context context, String path) {
        this.context = context;
        this.path = path;
    }

    public void setWallpaperVideo() {
        context.getSharedPreferences(VideoWallpaperService.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(VideoWallpaperService.KEY_PATH, path).apply();
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, VideoWallpaperService.class));
        context.startActivity(intent);
    }
}
