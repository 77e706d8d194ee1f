package com.syrazo.nestle.base;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.List;

import androidx.appcompat.app.AppCompatActivity;

import com.syrazo.nestle.manager.UserInfoManager;

/**
 * The base of every screen: clicks of the views it listens to come to onClick.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    /** Draws the screen under a transparent status bar. */
    public void initFullScreen() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public void showToast(CharSequence msg) {
        if (!TextUtils.isEmpty(msg)) Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /** Ends the session: clears the stored user and starts the app again. */
    public void logout() {
        UserInfoManager.INSTANCE.exit(this);
    }

    /** Opens url in the system browser, in a task of its own when newTask. */
    public void browser(String url, boolean newTask) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /** Picks one image from the gallery, compresses it, and hands its path to onSelectPhotoForResult. */
    public void selectPhoto() {
        PhotoPicker.pick(this, false, this::onSelectPhotoForResult);
    }

    /** As selectPhoto, with the image cropped to its centre square first. */
    public void selectCropPhoto() {
        PhotoPicker.pick(this, true, this::onSelectPhotoForResult);
    }

    /** The paths of the photos picked by selectPhoto or selectCropPhoto. */
    public void onSelectPhotoForResult(List<String> filePath) {
    }
}
