package com.soltario.video.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.soltario.video.R;
import com.soltario.video.fragment.FragmentDownloaded;
import com.soltario.video.fragment.FragmentHome;

public class SplatActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Ads run only when this is "true". Both fragments read it.
     */
    public static String STATUS_APP = "true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splat);
        findViewById(R.id.tv_home).setOnClickListener(this);
        findViewById(R.id.tv_downloaded).setOnClickListener(this);
        if (savedInstanceState == null) {
            showFragment(FragmentHome.getInstance());
        }
        // The downloads are saved in, and listed from, FragmentDownloaded.PATH on shared storage.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Replacing rebuilds the fragment's views, so the Downloaded list reloads on each visit.
        if (v.getId() == R.id.tv_home) {
            showFragment(FragmentHome.getInstance());
        } else {
            showFragment(FragmentDownloaded.getInstance());
        }
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
