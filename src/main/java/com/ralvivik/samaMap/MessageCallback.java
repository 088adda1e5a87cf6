/*
 * Single-method callback that receives one string message through onMessage.
 */
package com.ralvivik.samaMap;

public interface MessageCallback {
    void onMessage(String str);
}
