package com.syrazo.nestle.base;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.util.List;

import androidx.fragment.app.Fragment;

/**
 * The base of every fragment: clicks of the views it listens to come to onClick.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {

    @Override
    public void onClick(View v) {
    }

    public void showToast(CharSequence msg) {
        if (!TextUtils.isEmpty(msg) && getContext() != null) Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /** A toast in the middle of the screen. */
    public void showCustomToast(String msg) {
        if (TextUtils.isEmpty(msg) || getContext() == null) return;
        Toast toast = Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    private boolean visibleOnce;

    /** Called each time the fragment is shown; isFirst the first time its view is shown. */
    public void onShowFragment(boolean isFirst) {
    }

    /** Called the first time the fragment is shown. */
    public void __onFragmentFirstVisible() {
    }

    private void shown() {
        boolean first = !visibleOnce;
        visibleOnce = true;
        if (first) __onFragmentFirstVisible();
        onShowFragment(first);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!visibleOnce && !isHidden() && getUserVisibleHint()) shown();
    }

    /** A rebuilt view is shown for the first time again. */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        visibleOnce = false;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden && isResumed()) shown();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed() && !isHidden()) shown();
    }

    /** Picks one image from the gallery, crops it to its centre square, compresses it, and hands its path to onSelectPhotoForResult. */
    public void selectCropPhoto() {
        PhotoPicker.pick(requireActivity(), true, this::onSelectPhotoForResult);
    }

    /** The paths of the photos picked by selectCropPhoto. */
    public void onSelectPhotoForResult(List<String> filePath) {
    }
}
