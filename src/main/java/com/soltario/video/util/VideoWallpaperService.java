package com.soltario.video.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * The live wallpaper: plays, looped, the video that SetWallPaperUtil chose.
 */
public class VideoWallpaperService extends WallpaperService {
    public static final String PREFERENCES = "wallpaper";
    public static final String KEY_PATH = "path";

    @Override
    public Engine onCreateEngine() {
        return new VideoEngine();
    }

    class VideoEngine extends Engine {
        private MediaPlayer mediaPlayer;

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.setSurface(holder.getSurface());
                mediaPlayer.setDataSource(getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString(KEY_PATH, ""));
                mediaPlayer.setLooping(true);
                mediaPlayer.prepare();
                mediaPlayer.start();
            } catch (IOException e) {
                Log.e("VideoWallpaper", "cannot play the video", e);
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            mediaPlayer.release();
        }
    }
}
