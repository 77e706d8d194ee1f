// Part of the stand-in for the zhusx library, written from the app's call sites.
package com.zhusx.core.interfaces;

/** A block of code handed over to run later. */
public interface IExe {
    void exe();
}
