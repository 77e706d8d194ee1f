package com.syrazo.nestle.tools

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Runs [onGranted] once the app may write the downloaded files: at once from Android 10 on (the
 * app's own folders and the gallery need no permission there) or when storage access is already
 * granted; otherwise after the user grants it.
 */
fun Activity.requestFileReadWritePermission(onGranted: () -> Unit) {
    val permissions = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
            || permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        onGranted()
        return
    }
    val activity = this as? FragmentActivity ?: return
    val fragment = PermissionFragment()
    fragment.onGranted = onGranted
    fragment.arguments = Bundle().apply { putStringArray("permissions", permissions) }
    activity.supportFragmentManager.beginTransaction().add(fragment, "file-permission").commitAllowingStateLoss()
}

/** A fragment without a view that asks for the permissions and removes itself on the answer. */
class PermissionFragment : Fragment() {
    internal var onGranted: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("DEPRECATION")
        requestPermissions(requireArguments().getStringArray("permissions")!!, 1)
    }

    @Suppress("DEPRECATION")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            onGranted?.invoke()
        } else {
            Toast.makeText(requireContext(), "请允许存储权限后再下载", Toast.LENGTH_SHORT).show()
        }
        parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
    }
}
