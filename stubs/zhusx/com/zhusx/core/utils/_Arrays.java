// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class _Arrays {

    /** A new modifiable list of the items. */
    @SafeVarargs
    public static <T> List<T> asList(T... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
