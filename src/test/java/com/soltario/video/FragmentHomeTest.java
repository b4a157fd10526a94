package com.soltario.video;

import static com.soltario.video.SplatActivityTest.click;
import static com.soltario.video.SplatActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soltario.video.activity.SplatActivity;
import com.soltario.video.fragment.FragmentDownloaded;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class FragmentHomeTest {
    private final byte[] video = new byte[50000];
    private HttpServer server;
    private String base;
    private Activity activity;
    private ShadowWebView webView;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        serve("/page", ("<meta property=\"og:video\" content=\"" + base + "/video.mp4?a=1&amp;b=2\">").getBytes());
        String escaped = base.replace("/", "\\/");
        serve("/facebook-hd", ("{\"sd_src\":\"" + escaped + "\\/sd.mp4\",\"hd_src\":\"" + escaped + "\\/hd.mp4\"}").getBytes());
        serve("/facebook-sd", ("{sd_src:\"" + escaped + "\\/sd.mp4\"}").getBytes());
        serve("/facebook-none", "{}".getBytes());
        serve("/empty", "<html></html>".getBytes());
        Arrays.fill(video, (byte) 7);
        serve("/video.mp4", video);
        server.start();
        activity = SplatActivityTest.start();
        webView = shadowOf((WebView) activity.findViewById(R.id.wv_home));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private void serve(String path, byte[] body) {
        server.createContext(path, exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
    }

    /** Types the link, taps Download, and waits for the page's video link or a toast. */
    private void findVideo(String link) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        String loaded = webView.getLastLoadedUrl();
        ((EditText) activity.findViewById(R.id.edt_link)).setText(link);
        click(activity, R.id.ll_download);
        waitFor(() -> ShadowToast.shownToastCount() > toasts || !Objects.equals(webView.getLastLoadedUrl(), loaded));
    }

    /** The WebView finishes loading on this url, which becomes the download link. */
    private void finishOn(String url) {
        webView.getWebViewClient().onPageFinished((WebView) activity.findViewById(R.id.wv_home), url);
    }

    @Test
    public void pasteTakesTheLinkOutOfTheClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("", "watch this https://example/v/1 now"));
        click(activity, R.id.ll_paste);
        assertEquals("https://example/v/1", ((EditText) activity.findViewById(R.id.edt_link)).getText().toString());
    }

    @Test
    public void findsTheVideoOfALinkAndShowsTheCard() throws Exception {
        click(activity, R.id.ll_download);
        assertEquals(activity.getString(R.string.warning_paste_link), ShadowToast.getTextOfLatestToast());

        findVideo("look " + base + "/page");
        assertEquals(base + "/video.mp4?a=1&b=2", webView.getLastLoadedUrl());
        assertEquals(View.GONE, activity.findViewById(R.id.cv_load).getVisibility());
        finishOn(base + "/video.mp4");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cv_load).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        click(activity, R.id.btn_cancel_download_web);
        assertEquals(View.GONE, activity.findViewById(R.id.cv_load).getVisibility());
    }

    @Test
    public void facebookLinksTakeHdElseSdSource() throws Exception {
        findVideo(base + "/facebook-hd");
        assertEquals(base + "/hd.mp4", webView.getLastLoadedUrl());
        findVideo(base + "/facebook-sd");
        assertEquals(base + "/sd.mp4", webView.getLastLoadedUrl());
    }

    @Test
    public void linksWithoutVideoShowTheErrorAndCloseTheDialog() throws Exception {
        for (String link : new String[]{base + "/empty", base + "/facebook-none", base + "/not-served"}) {
            findVideo(link);
            assertEquals(link, activity.getString(R.string.error), ShadowToast.getTextOfLatestToast());
            assertFalse(link, ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void downloadsTheLinkIntoTheDownloadedFolder() throws Exception {
        File folder = new File(FragmentDownloaded.PATH);
        findVideo(base + "/page");
        finishOn(base + "/video.mp4");
        click(activity, R.id.btn_download_web);
        Dialog dialog = ShadowDialog.getLatestDialog();
        waitFor(() -> activity.getString(R.string.download_finish).equals(ShadowToast.getTextOfLatestToast()));

        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("\\d{13}\\.mp4"));
        assertTrue(Arrays.equals(video, Files.readAllBytes(files[0].toPath())));
        assertEquals("100 %", ((TextView) dialog.findViewById(R.id.tv_progress_download)).getText().toString());
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(files[0]), scan.getData());
        assertEquals(View.GONE, activity.findViewById(R.id.cv_load).getVisibility());
    }

    @Test
    public void failedDownloadsShowTheFailToastAndLeaveNoFile() throws Exception {
        File folder = new File(FragmentDownloaded.PATH);
        for (String link : new String[]{base + "/missing.mp4", "http://127.0.0.1:1/closed.mp4"}) {
            findVideo(base + "/page");
            finishOn(link);
            click(activity, R.id.btn_download_web);
            waitFor(() -> activity.getString(R.string.download_fail).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(link, 0, folder.listFiles().length);
            ShadowToast.reset();
        }
    }

    @Test
    public void supportedAppsOpenTheAppElseItsStorePage() {
        ComponentName facebook = new ComponentName("com.facebook.katana", "com.facebook.katana.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(facebook);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(facebook, launcher);
        RecyclerView grid = activity.findViewById(R.id.lv_app_support);

        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(facebook, shadowOf(activity).getNextStartedActivity().getComponent());
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals(Uri.parse("market://details?id=com.instagram.android"), shadowOf(activity).getNextStartedActivity().getData());
        grid.findViewHolderForAdapterPosition(12).itemView.performClick();
        assertEquals(Uri.parse("https://www.liveleak.com/"), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void adsSwitchHidesTheSupportPanelAndBanners() throws Exception {
        int[] ids = {R.id.ll_support_app, R.id.adView, R.id.adView1};
        for (int id : ids) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        SplatActivity.STATUS_APP = "false";
        try {
            activity = SplatActivityTest.start();
            for (int id : ids) {
                assertEquals(View.GONE, activity.findViewById(id).getVisibility());
            }
        } finally {
            SplatActivity.STATUS_APP = "true";
        }
    }
}
