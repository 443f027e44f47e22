/*
 * Receives the ringing, off-hook and idle call states that CallListener relays.
 */
package com.Dranetra.utils;

public interface ICallStateListener {
    void onCall();

    void onOffHook();

    void onIdle();
}
