package com.syrazo.nestle.base;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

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
}
