/*
 * Takes a video link typed or pasted by the user, turns it into a downloadable URL, downloads it
 * with a progress dialog and then asks the media scanner to index the saved file. A download click
 * hands the link to one of two background converters. Their success callback loads the returned
 * link into a WebView, whose onPageFinished stores the finished URL in linkVideoDownload and shows
 * the download card. The card's download button runs downloadVideoLink, right away or after an
 * interstitial ad closes, and DownloadVideoAsyn then reports progress, finish or failure back
 * here. A grid of app shortcuts opens an installed app or its store page, and every ad step runs
 * only when SplatActivity.STATUS_APP equals "true".
 */
package com.soltario.video.fragment;

import android.app.Dialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.soltario.video.R;
import com.soltario.video.activity.SplatActivity;
import com.soltario.video.adapter.AdapterAppSupport;
import com.soltario.video.interfaces.CallBackItemVideo;
import com.soltario.video.model.ItemAppSupport;
import com.soltario.video.pasData.ConvertLinkVideo;
import com.soltario.video.pasData.ConvertLinkVideoFacebook;
import com.soltario.video.pasData.DownloadVideoAsyn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * Acts as the click listener, the converter callback, the download callback and the grid adapter
 * callback at once, so every asynchronous step reports back into the same fields below.
 */
public class FragmentHome extends Fragment implements View.OnClickListener, CallBackItemVideo, DownloadVideoAsyn.EventDownloadVideoCallBack, AdapterAppSupport.ClickItemCallBack {
    /**
     * Shared instance handed out by getInstance; it is created on the first call and reused on
     * later calls.
     */
    public static FragmentHome self;
    private EditText edtLink;
    private LinearLayout llDownload, llPaste;
    private InterstitialAd mInterstitialAd;
    private RecyclerView lvAppSupport;
    private AdapterAppSupport adapterAppSupport;
    private ArrayList<ItemAppSupport> arrAppSupport = new ArrayList<>();
    /**
     * Set to 1 on every download click; downloadVideoFinish closes the progress dialog only while
     * it equals 1.
     */
    private int checkDownloadMain = 1;
    private CardView cvLoad;
    private LinearLayout btnDownloadWeb, btnCancelDownloadWeb;
    private WebView wvHome;
    private Dialog dialogChecking, dialogDownloading;
    private ImageView imgQuestion;
    /**
     * 1 means the WebView is still waiting for the video page, and the next finished page it loads
     * is taken as the video URL. It becomes 2 after that capture, so later page loads, such as the
     * reset page, do not overwrite it. Each download click sets it back to 1.
     */
    private int check = 1;
    /**
     * Empty until onPageFinished captures a URL, and the download paths do nothing while it is
     * empty. Nothing in this class clears it after a download or a cancel, so an old URL stays in
     * place until the next capture.
     */
    private String linkVideoDownload = "";
    private LinearLayout llSupportApp;
    private TextView tvProgress;
    private AdView adView, adView1;

    public static FragmentHome getInstance() {
        if (self == null) {
            self = new FragmentHome();
        }
        return self;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();
    }

    private void initViews() {
        llSupportApp = getActivity().findViewById(R.id.ll_support_app);
        adView = getActivity().findViewById(R.id.adView);
        // Only this banner is taken from the fragment's own view; the other views are searched in
        // the activity's hierarchy.
        adView1 = getView().findViewById(R.id.adView1);
        // When STATUS_APP is anything other than "true", no ads are loaded and mInterstitialAd is
        // never created. In that case the support list and both banners are hidden.
        if (SplatActivity.STATUS_APP.equals("true")){
            initAdsFull();
            MobileAds.initialize(getActivity(), getResources().getString(R.string.id_mobile));
            AdRequest adRequestBanner = new AdRequest.Builder().build();
            adView.loadAd(adRequestBanner);
            AdRequest adRequestBanner1 = new AdRequest.Builder().build();
            adView1.loadAd(adRequestBanner1);
        } else {
            llSupportApp.setVisibility(View.GONE);
            adView1.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        }

        imgQuestion = getActivity().findViewById(R.id.img_question);
        imgQuestion.setOnClickListener(this);

        edtLink = getActivity().findViewById(R.id.edt_link);
        llDownload = getActivity().findViewById(R.id.ll_download);
        llPaste = getActivity().findViewById(R.id.ll_paste);
        llDownload.setOnClickListener(this);
        llPaste.setOnClickListener(this);

        lvAppSupport = getActivity().findViewById(R.id.lv_app_support);
        // Lays the shortcut grid out in three columns.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        lvAppSupport.setLayoutManager(layoutManager);
        // The adapter shares arrAppSupport, so filling the list and calling notifyDataSetChanged
        // is enough to show the items.
        adapterAppSupport = new AdapterAppSupport(getActivity(), arrAppSupport);
        adapterAppSupport.setCallBack(this);
        lvAppSupport.setAdapter(adapterAppSupport);
        initAppSupport();
        adapterAppSupport.notifyDataSetChanged();

        btnDownloadWeb = getActivity().findViewById(R.id.btn_download_web);
        btnDownloadWeb.setOnClickListener(this);
        btnCancelDownloadWeb = getActivity().findViewById(R.id.btn_cancel_download_web);
        btnCancelDownloadWeb.setOnClickListener(this);
        cvLoad = getActivity().findViewById(R.id.cv_load);
        cvLoad.setVisibility(View.GONE);

        wvHome = getActivity().findViewById(R.id.wv_home);
        // Turns JavaScript on, because the video pages loaded by getLinkSuccess may need scripts
        // to reach their final URL.
        wvHome.getSettings().setJavaScriptEnabled(true);
        wvHome.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The reset page is skipped so that the reset loads done after a download or a
                // cancel are never stored as the video. For example, after getLinkSuccess loads a
                // link L, the first other page to finish is stored as linkVideoDownload, the
                // checking dialog closes, the card appears and check becomes 2.
                if (check == 1 && !url.equals("https://www.google.com/")) {
                    linkVideoDownload = url;
                    dialogChecking.dismiss();
                    Toast.makeText(getActivity(), "get video finish", Toast.LENGTH_SHORT).show();
                    cvLoad.setVisibility(View.VISIBLE);
                    check = 2;
                }
            }
        });
    }


    /**
     * Each item holds an icon, a label and an id. The id is a package name, except for one entry
     * where it is a web address; clickItem tells the two apart by checking for "http".
     */
    private void initAppSupport() {
        arrAppSupport.clear();
        arrAppSupport.add(new ItemAppSupport(R.drawable.fb, "Facebook", "com.facebook.katana"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.insta, "Instagram", "com.instagram.android"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.tiktok, "Tik Tok", "com.ss.android.ugc.trill"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.twiter, "Twitter", "com.twitter.android"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.like_app, "Likee", "video.like"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.vimeo, "Vimeo", "com.vimeo.android.videoapp"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.reddit, "Reddit", "com.reddit.frontpage"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.soundcloud, "Soundcloud", "com.soundcloud.android"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.ic_linkedin, "Linkedin", "com.linkedin.android"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.vmate, "Vmate", "com.uc.vmate"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.vigo, "Vigo", "com.ss.android.ugc.boom"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.tumblr, "Tumblr", "com.tumbl"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.liveleak, "Liveleak", "https://www.liveleak.com/"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.ifunny, "Ifunny", "mobi.ifunny"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.wwe, "wwe", "com.wwe.universe"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.ted, "Ted", "com.ted.android"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.roposo, "Roposo", "com.roposo.android"));
        arrAppSupport.add(new ItemAppSupport(R.drawable.ic_share_app, "sharechat", "in.mohalla.sharechat"));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_paste:
                // Fills the field with getClipboard's trimmed link, or leaves it empty when the
                // clipboard has no readable text.
                edtLink.setText(getClipboard());
                break;
            case R.id.ll_download:
                checkDownloadMain = 1;

                String linkPaste = edtLink.getText().toString().trim();
                Log.e("linkPaste", linkPaste);
                if (linkPaste.contains("http")) {
                    linkPaste = linkPaste.substring(linkPaste.indexOf("http")).trim();
                    if (linkPaste.contains(" ")) {
                        int indexLast = linkPaste.indexOf(" ");
                        Log.e("indexLast", indexLast + "");
                        linkPaste = linkPaste.substring(0, indexLast);
                    } else Log.e("linkPaste", "null");
                }
                Log.e("linkPaste", linkPaste);
                if (linkPaste.isEmpty()) {

                    Toast.makeText(getActivity(), getResources().getString(R.string.warning_paste_link), Toast.LENGTH_SHORT).show();
                } else {
                    // Links that contain the checked word go to ConvertLinkVideoFacebook and all
                    // other links go to ConvertLinkVideo; both report back through getLinkSuccess
                    // or getLinkFail.
                    if (linkPaste.contains("facebook")) {
                        ConvertLinkVideoFacebook asynFacebook = new ConvertLinkVideoFacebook();
                        asynFacebook.execute(linkPaste);
                        asynFacebook.setCallBackItemVideo(this);
                    } else {
                        ConvertLinkVideo asyn = new ConvertLinkVideo();
                        asyn.execute(linkPaste);
                        asyn.setCallBackItemVideo(this);
                    }
                    // Arms the capture in onPageFinished for the new link and shows the checking
                    // dialog. The dialog stays open until a page is captured, getLinkFail runs or
                    // a download starts.
                    check = 1;

                    showDialogChecking();
                }
                break;
            case R.id.btn_download_web: {
                // Resets the WebView first. Because check is already 2 by then, this reset load
                // cannot overwrite the captured link.
                wvHome.loadUrl("https://www.google.com/");
                if (SplatActivity.STATUS_APP.equals("true")) {
                    MobileAds.initialize(getActivity(), getResources().getString(R.string.id_mobile));
                    AdRequest adRequestBanner = new AdRequest.Builder().build();
                    adView.loadAd(adRequestBanner);
                    // If an interstitial is ready, it is shown and the download waits for
                    // onAdClosed. Otherwise the download starts at once, the same way it does when
                    // ads are off.
                    if (mInterstitialAd.isLoaded()) {
                        mInterstitialAd.show();
                    } else {
                        if (!linkVideoDownload.equals("")) {
                            downloadVideoLink(linkVideoDownload);
                            wvHome.loadUrl("https://www.google.com/");
                            cvLoad.setVisibility(View.GONE);
                        }
                    }
                } else {
                    if (!linkVideoDownload.equals("")) {
                        downloadVideoLink(linkVideoDownload);
                        wvHome.loadUrl("https://www.google.com/");
                        cvLoad.setVisibility(View.GONE);
                    }
                }
            }
            break;
            case R.id.btn_cancel_download_web:
                // Reloads the banner when ads are on, resets the WebView and hides the card.
                // linkVideoDownload keeps its last value.
                if (SplatActivity.STATUS_APP.equals("true")) {
                    MobileAds.initialize(getActivity(), getResources().getString(R.string.id_mobile));
                    AdRequest adRequestBanner = new AdRequest.Builder().build();
                    adView.loadAd(adRequestBanner);
                }
                wvHome.loadUrl("https://www.google.com/");
                cvLoad.setVisibility(View.GONE);
                break;
        }
    }

    private void showDialogChecking() {
        // Builds a new dialog on every call. The field keeps only the latest one, which
        // onPageFinished, getLinkFail and downloadVideoLink dismiss.
        dialogChecking = new Dialog(getActivity());
        dialogChecking.setContentView(R.layout.dialog_checking);
        dialogChecking.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialogChecking.show();
    }

    public String getClipboard() {
        String pasteData = "";
        ClipboardManager mClipboardManager = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        try {
            // Every exception in this block is swallowed, so pasteData stays as the "" it started
            // with or as whatever it had reached before the failure.
            if (mClipboardManager.hasPrimaryClip()) {
                pasteData = mClipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                if (pasteData.contains("https")) {
                    int index = pasteData.indexOf("https");
                    if (index != -1) {
                        pasteData = pasteData.substring(index);
                        Log.d("pasteData", pasteData);
                    }

                    if (pasteData.indexOf(" ") != -1) {
                        pasteData = pasteData.substring(0, pasteData.indexOf(" "));
                        Log.d("pasteData", pasteData);
                    }
                }
            } else if (mClipboardManager.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                // since the clipboard contains plain text.
                pasteData = mClipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
                if (pasteData.contains("https")) {
                    int index = pasteData.indexOf("https");
                    if (index != -1) {
                        pasteData = pasteData.substring(index);
                        Log.d("pasteData", pasteData);
                    }

                    if (pasteData.indexOf(" ") != -1) {
                        pasteData = pasteData.substring(0, pasteData.indexOf(" "));
                        Log.d("pasteData", pasteData);
                    }
                }
            }

        } catch (Exception ignored) {

        }

        // Reads the first clip item again, with the same trimming. When this read works, its value
        // is the one returned; when it throws, the value from the block above is kept.
        try {
            pasteData = mClipboardManager.getPrimaryClip().getItemAt(0).getText().toString();
            if (pasteData.contains("https")) {
                int index = pasteData.indexOf("https");
                if (index != -1) {
                    pasteData = pasteData.substring(index);
                    Log.d("pasteData", pasteData);
                }

                if (pasteData.indexOf(" ") != -1) {
                    pasteData = pasteData.substring(0, pasteData.indexOf(" "));
                    Log.d("pasteData", pasteData);
                }
            }
        } catch (Exception e) {

        }
        return pasteData;

    }

    @Override
    public void getLinkSuccess(String link) {
        // Loads the converted link; the capture then happens in the WebViewClient's
        // onPageFinished, not here.
        wvHome.loadUrl(link);
    }

    @Override
    public void getLinkFail() {
        // Shows the error and closes the checking dialog. check stays 1, so a page finished later
        // would still be captured.
        Toast.makeText(getActivity(), getResources().getString(R.string.error), Toast.LENGTH_SHORT).show();
        dialogChecking.dismiss();
    }

    private void downloadVideoLink(String link) {
        // Closes the checking dialog, which is still open on the path where no page has been
        // captured yet.
        dialogChecking.dismiss();
        // The file is named after the current time in epoch milliseconds, so a link downloaded at
        // 1234567890123 ms is saved as "1234567890123.mp4".
        Date today = Calendar.getInstance().getTime();
        DownloadVideoAsyn downloadVideoAsyn = new DownloadVideoAsyn(today.getTime() + ".mp4", 1, getActivity());
        downloadVideoAsyn.execute(link);
        downloadVideoAsyn.setCallBack(this);
        // The progress dialog, and with it tvProgress, is created here, before any progress update
        // is shown.
        showDiaLogDownloading();
        Toast.makeText(getActivity(), getResources().getString(R.string.downloading), Toast.LENGTH_SHORT).show();
    }

    private void showDiaLogDownloading() {
        dialogDownloading = new Dialog(getActivity());
        dialogDownloading.setContentView(R.layout.dialog_download);
        tvProgress = dialogDownloading.findViewById(R.id.tv_progress_download);
        dialogDownloading.show();
    }

    @Override
    public void downloadVideoFinish(String path) {
        String strFile = "file://" + FragmentDownloaded.PATH + "/" + path;
        Uri uri = Uri.parse(strFile);

        // Asks the media scanner to index the new file so it shows up in media apps. The file
        // lies in FragmentDownloaded.PATH, where the downloader saves it.
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getActivity().sendBroadcast(intent);
        Toast.makeText(getActivity(), getResources().getString(R.string.download_finish), Toast.LENGTH_SHORT).show();

        // checkDownloadMain is set to 1 on every download click, so the dialog closes whenever the
        // download was started from this screen.
        if (checkDownloadMain == 1) {
            dialogDownloading.dismiss();
        }

    }

    @Override
    public void updateProgress(int progress) {
        // Progress is shown as a percentage, for example "42 %". tvProgress comes from the
        // downloading dialog created just before the task's callback is set.
        tvProgress.setText(progress + " %");
        Log.e("progress", progress + "");
    }

    @Override
    public void downloadVideoFail(String path) {
        // Closes the progress dialog and reports the failure; the partial file named by path is
        // left as it is.
        dialogDownloading.dismiss();
        Toast.makeText(getActivity(), getResources().getString(R.string.download_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void clickItem(int position) {
        // Ids that contain "http" are opened as web pages, and all others are treated as package
        // names.
        if (arrAppSupport.get(position).getIdName().contains("http")) {
            String url = arrAppSupport.get(position).getIdName();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            intentOption(arrAppSupport.get(position).getIdName());
        }
    }

    /**
     * Tries to start the app's launch intent. If that throws, it opens the store page through a
     * market: URI, and if that also throws, it opens the store's web page for the same id.
     */
    public void intentOption(String bundleID) {
        try {
            startActivity(getActivity().getPackageManager().getLaunchIntentForPackage(bundleID));
        } catch (Exception e) {
            Uri uri = Uri.parse("market://details?id=" + bundleID);
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            // Keeps the store screen out of the back stack and opens it as a separate document
            // task.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(goToMarket);
            } catch (Exception ex) {
                startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + bundleID)));
            }

        }

    }

    /**
     * Creates the interstitial and starts loading the first ad. Only onAdClosed does anything; the
     * other listener methods are empty.
     */
    private void initAdsFull() {
        mInterstitialAd = new InterstitialAd(getActivity());
        MobileAds.initialize(getActivity(), getResources().getString(R.string.id_mobile));
        mInterstitialAd.setAdUnitId(getResources().getString(R.string.ads_full));
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Starts loading the next ad, so the next download click can show one, and then
                // runs the download that the download button put off. If no link was captured,
                // only the ad is reloaded.
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                if (!linkVideoDownload.equals("")) {
                    downloadVideoLink(linkVideoDownload);
                    wvHome.loadUrl("https://www.google.com/");
                    cvLoad.setVisibility(View.GONE);
                }
            }
        });
    }
}
