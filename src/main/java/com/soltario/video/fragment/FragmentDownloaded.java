/*
 * Shows the video files in one external-storage folder, newest first, in a RecyclerView, and
 * handles the adapter's per-item callbacks for play, share, delete, rename and wallpaper.
 * onActivityCreated sets up the views and the ad banner and then runs LoadAsync. LoadAsync scans
 * the folder on a background thread and refills, on the UI thread, the list the adapter holds.
 * Delete and rename each start a fresh LoadAsync afterwards so the list matches the folder again.
 * Rename takes two steps: renameFile stores the source in the file field, and the dialog's Rename
 * click reads it later.
 */
package com.soltario.video.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.soltario.video.R;
import com.soltario.video.activity.SplatActivity;
import com.soltario.video.adapter.AdapterVideosDownloaded;
import com.soltario.video.model.ItemViewDownloaded;
import com.soltario.video.util.SetWallPaperUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

public class FragmentDownloaded extends Fragment implements AdapterVideosDownloaded.EnvenClickItem {
    private InterstitialAd mInterstitialAd;
    private AdView adView;
    private ArrayList<ItemViewDownloaded> arrayList = new ArrayList<>();
    private AdapterVideosDownloaded adapterVideosDownloaded;
    private TextView tvEmptyVideo;
    private RecyclerView lvDownloaded;
    private WebView wvGetLink;
    /**
     * Authority handed to FileProvider on API 24 and later; it has to match the provider the app
     * declares, or getUriForFile throws.
     */
    private static final String AUTHORITY = "sn.free.downloadvideo.social.fileprovider";
    /**
     * Evaluated once when the class loads; it is the folder LoadAsync lists and the parent
     * directory for both the rename source and the rename target.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().toString() + "/SNVideoDownloader";
    public static FragmentDownloaded self;
    /**
     * Lazily creates one fragment and caches it in self, so every later call returns that same
     * instance.
     */
    public static FragmentDownloaded getInstance(){
        if(self == null){
            self= new FragmentDownloaded();
        }
        return self;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_downloaded, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews has to come first, because LoadAsync's onPostExecute uses the adapter and
        // tvEmptyVideo that it assigns.
        initViews();

        LoadAsync loadAsync = new LoadAsync();
        loadAsync.execute();

    }

    private void initViews() {
        // Views are found through the activity's window, so these ids must be in the hierarchy
        // once the fragment view is attached.
        adView = getActivity().findViewById(R.id.adView);
        // Ads load only when STATUS_APP is exactly "true"; any other value hides the banner
        // instead.
        if (SplatActivity.STATUS_APP.equals("true")) {
            MobileAds.initialize(getActivity(), getResources().getString(R.string.id_mobile));

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

        }else{
            adView.setVisibility(View.GONE);
        }
        tvEmptyVideo = getActivity().findViewById(R.id.tv_empty_video);
        lvDownloaded = getActivity().findViewById(R.id.lv_downloaded);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        lvDownloaded.setLayoutManager(linearLayoutManager);
        // The adapter shares this arrayList instance. LoadAsync clears and refills it in place
        // on the UI thread before notifying, so the field must never be reassigned.
        adapterVideosDownloaded = new AdapterVideosDownloaded(arrayList, getActivity());
        adapterVideosDownloaded.setCallBack(this);
        lvDownloaded.setAdapter(adapterVideosDownloaded);
    }

    @Override
    public void onClickItem(int pos) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // pos indexes arrayList, the same list instance the adapter displays.
            File newFile = new File(arrayList.get(pos).getLink());
            Uri contentUri = FileProvider.getUriForFile(getActivity(), AUTHORITY, newFile);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(contentUri, "video/*");
        } else {
            intent.setDataAndType(Uri.fromFile(new File(arrayList.get(pos).getLink())), "video/*");
        }
        startActivity(intent);
    }

    @Override
    public void setBackground(int pos) {

    }
    /**
     * Holds the source of a pending rename from renameFile until the dialog's Rename button runs;
     * it is null before the first rename.
     */
    public File file = null;
    @Override
    public void renameFile(int pos) {
        // PATH plus the title gives the same file as the item's link, because LoadAsync builds
        // title and link from files listed directly in PATH.
        file = new File(PATH, arrayList.get(pos).getTitle());
         showDialogRename(arrayList.get(pos).getTitle());
    }

    @Override
    public void deleteFile(int pos) {

        File file = new File(arrayList.get(pos).getLink());

        // delete reports failure by returning false rather than throwing, and the list is reloaded
        // whichever way it turns out.
        boolean deleted = file.delete();

        if (deleted) {
            Toast.makeText(getActivity(), getResources().getString(R.string.delete_finish), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.delete_error), Toast.LENGTH_SHORT).show();
        }
        LoadAsync load = new LoadAsync();
        load.execute();
    }

    @Override
    public void setWallpaper(int pos) {
        SetWallPaperUtil setWallPaperUtil = new SetWallPaperUtil(getActivity(), arrayList.get(pos).getLink());
        setWallPaperUtil.setWallpaperVideo();
    }

    @Override
    public void shareFile(int pos) {
        Intent share = new Intent(Intent.ACTION_SEND);
        // The read grant lets the receiving app open the content URI on API 24 and later.
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        File file = new File(arrayList.get(pos).getLink());
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            fileUri = FileProvider.getUriForFile(
                    getActivity(),
                    AUTHORITY, file);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
        } else {
            fileUri = Uri.fromFile(file);
            share.putExtra(Intent.EXTRA_STREAM, fileUri);
        }
        share.setType("video/*");
        startActivity(Intent.createChooser(share, "Share video"));
    }


    /**
     * lastModified returns 0 for a missing file, so the result is then the epoch date.
     */
    public static Date getFileLastModified(String pathFile) {
        File file = new File(pathFile);
        return new Date(file.lastModified());
    }

    private class LoadAsync extends AsyncTask<Void, Void, String> {
        // Filled in the background and handed to the adapter's list on the UI thread.
        private ArrayList<ItemViewDownloaded> items;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(Void... voids) {
            File home = new File(PATH);
            // listFiles returns null when the path is not a directory or an I/O error occurs.
            File[] list = home.listFiles();
            // The list is read only once the directory is known to exist and can be listed. The
            // return value ("OK" when empty, otherwise null) is not used by onPostExecute.
            if (home.exists() && list != null) {

                if (list.length <= 0) {
                    Log.d("sizearrList", "0");
                    items = new ArrayList<>();
                    return "OK";
                } else {
                    Log.d("sizearrList", "2");

                    items = new ArrayList<>();
                    // Newest files first
                    Arrays.sort(list, new Comparator<File>() {
                        public int compare(File o1, File o2) {

                            if (o1.lastModified() > o2.lastModified()) {
                                return -1;
                            } else if (o1.lastModified() < o2.lastModified()) {
                                return 1;
                            } else {
                                return 0;
                            }

                        }

                    });

                    for (File file : list) {
                        // Subdirectories are skipped and not searched, so only files directly in
                        // PATH are listed.
                        if (!file.isDirectory()) {
                            String title = file.getName();
                            String path = file.getPath();
                            // The division is done on longs before the cast, so 1500 bytes gives
                            // 1.0 KB and any file under 1024 bytes shows 0.
                            Float size = (float) (file.length() / 1024);

                            Date fileLastModified = getFileLastModified(path);
                            ItemViewDownloaded itemArraylist = new ItemViewDownloaded(title, path, fileLastModified, size);
                            items.add(itemArraylist);
                        } else {
                            Log.d("myLog", "Do not add");
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);

            // The list is replaced in place, not reassigned, so the adapter keeps seeing the same
            // instance.
            if (items != null) {
                arrayList.clear();
                arrayList.addAll(items);
            }
            // Notify only after the refill, and on the UI thread, so the adapter never reads a
            // half-filled list.
            adapterVideosDownloaded.notifyDataSetChanged();
            Log.e("arrList", "" + arrayList.size());
            // The empty label tracks the list after the refill; if the folder was unreadable it
            // reflects whatever the list already held.
            if (arrayList.size() == 0) {
                tvEmptyVideo.setVisibility(View.VISIBLE);

            } else {
                tvEmptyVideo.setVisibility(View.GONE);

            }

            for (int i = 0; i < arrayList.size(); i++) {
                Log.e("itemArraylist", arrayList.get(i).getLink());
            }
        }
    }

    private void showDialogRename(String title) {
        Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.dialog_rename);
        // A transparent window background lets the dialog layout's own shape show without the
        // default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        EditText edtName = dialog.findViewById(R.id.edt_rename);
        TextView tvCancel = dialog.findViewById(R.id.tv_cancel);
        TextView tvRename = dialog.findViewById(R.id.tv_rename);

        // SHOW_FORCED toggling hides the keyboard instead if it is already visible.
        showSoftKeyboard(getActivity());
        edtName.setText(title);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        tvRename.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The new name is taken from the text field exactly as typed and placed under
                // PATH; renameTo signals failure by returning false, which shows a toast.
                File newFile = new File(PATH, edtName.getText().toString());
                if (!file.renameTo(newFile)) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.rename_error), Toast.LENGTH_SHORT).show();
                }
                // The folder is reloaded whether or not the rename succeeded.
                LoadAsync load = new LoadAsync();
                load.execute();
                // Hides the keyboard through the text field's window token, and makes the field
                // unfocusable as a side effect.
                hideSoftKeyboard(getActivity(), edtName);

                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void hideSoftKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
        view.setFocusableInTouchMode(false);
        view.setFocusable(false);
    }

    public void showSoftKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager)
                activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // This toggles rather than shows, so it depends on the keyboard being hidden beforehand.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }
}
