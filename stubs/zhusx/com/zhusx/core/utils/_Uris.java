// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

public class _Uris {

    /** android.resource://&lt;package&gt;/&lt;id&gt; for a resource of the app. */
    public static Uri fromResource(Context context, int resId) {
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + context.getPackageName() + "/" + resId);
    }
}
