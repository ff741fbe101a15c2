/*
 * Callback that gets a Request's reply text, or "error", on the main thread.
 */
package com.ralnodor.secure.interfaces;

public interface RequestListener {
    void onEnd(String result);
}
