package com.soltario.video;

import static com.soltario.video.SplatActivityTest.click;
import static com.soltario.video.SplatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltario.video.fragment.FragmentDownloaded;
import com.soltario.video.util.VideoWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FragmentDownloadedTest {
    private static final String AUTHORITY = "sn.free.downloadvideo.social.fileprovider";
    private File folder;
    private Activity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        activity = SplatActivityTest.start();
        folder = new File(FragmentDownloaded.PATH);
        new File(folder, "folder").mkdirs();
        long now = System.currentTimeMillis();
        addFile("old.mp4", 2048, now - 3_600_000 * 3);
        addFile("new.mp4", 1536, now - 3_600_000);
        addFile("middle.mp4", 5120, now - 3_600_000 * 2);
        click(activity, R.id.tv_downloaded);
        list = activity.findViewById(R.id.lv_downloaded);
        waitFor(() -> list.getAdapter().getItemCount() == 3 && list.getChildCount() == 3);
    }

    private void addFile(String name, int size, long modified) throws Exception {
        File file = new File(folder, name);
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            out.setLength(size);
        }
        file.setLastModified(modified);
    }

    private String text(int row, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(row).itemView.findViewById(id)).getText().toString();
    }

    /** Opens the row's menu and picks the item. */
    private void menu(int row, int item) {
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.img_menu).performClick();
        PopupMenu popupMenu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popupMenu).getOnMenuItemClickListener().onMenuItemClick(popupMenu.getMenu().findItem(item));
    }

    @Test
    public void listsTheFilesNewestFirstElseTheEmptyLabel() throws Exception {
        String[] titles = {"new.mp4", "middle.mp4", "old.mp4"};
        String[] sizes = {"1 KB", "5 KB", "2 KB"};
        for (int row = 0; row < 3; row++) {
            assertEquals(titles[row], text(row, R.id.tv_title));
            assertEquals(sizes[row], text(row, R.id.tv_size));
        }
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty_video).getVisibility());

        for (String title : titles) {
            new File(folder, title).delete();
        }
        click(activity, R.id.tv_home);
        click(activity, R.id.tv_downloaded);
        waitFor(() -> activity.findViewById(R.id.tv_empty_video).getVisibility() == View.VISIBLE);

        // A folder that cannot be listed shows no videos, with the reload run where it throws.
        new File(folder, "folder").delete();
        folder.delete();
        try {
            folder.createNewFile();
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            click(activity, R.id.tv_home);
            click(activity, R.id.tv_downloaded);
            assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty_video).getVisibility());
        } finally {
            folder.delete();
        }
    }

    @Test
    public void tapPlaysTheVideoThroughTheFileProvider() {
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertEquals(AUTHORITY, view.getData().getAuthority());

        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(Uri.fromFile(new File(folder, "new.mp4")), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void renameRenamesInsideThePathAndCancelLeavesTheFile() throws Exception {
        menu(0, R.id.menu_rename);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.edt_rename);
        assertEquals("new.mp4", name.getText().toString());
        name.setText("renamed.mp4");
        dialog.findViewById(R.id.tv_rename).performClick();
        waitFor(() -> list.getChildCount() == 3 && "renamed.mp4".equals(text(0, R.id.tv_title)));
        assertTrue(new File(folder, "renamed.mp4").exists());
        assertFalse(new File(folder, "new.mp4").exists());

        menu(1, R.id.menu_rename);
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_rename)).setText("other.mp4");
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(new File(folder, "middle.mp4").exists());
    }

    @Test
    public void deleteRemovesTheFileOrShowsTheError() throws Exception {
        // The reload runs where it is started, so the rows' list must wait for the UI thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        menu(0, R.id.menu_delete);
        assertEquals(activity.getString(R.string.delete_finish), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(folder, "new.mp4").exists());
        assertEquals(3, list.getAdapter().getItemCount());
        waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);

        new File(folder, "middle.mp4").delete();
        menu(0, R.id.menu_delete);
        assertEquals(activity.getString(R.string.delete_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheFileInAChooser() {
        menu(0, R.id.menu_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(AUTHORITY, stream.getAuthority());
    }

    @Test
    public void setAsWallpaperPreviewsTheServiceThatPlaysTheVideo() {
        menu(0, R.id.menu_wallpaper);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, preview.getAction());
        assertEquals(new ComponentName(activity, VideoWallpaperService.class),
                preview.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        String path = new File(folder, "new.mp4").getPath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        WallpaperService.Engine engine = Robolectric.setupService(VideoWallpaperService.class).onCreateEngine();
        engine.onSurfaceCreated(engine.getSurfaceHolder());
        assertEquals(DataSource.toDataSource(path), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isLooping());
        assertTrue(player[0].isPlaying());
    }
}
