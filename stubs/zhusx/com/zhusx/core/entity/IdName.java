// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.entity;

/** An id and a display name. */
public class IdName {
    private final String id;
    private final String name;

    public IdName(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
