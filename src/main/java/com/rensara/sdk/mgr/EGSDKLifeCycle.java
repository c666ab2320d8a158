/*
 * Declares onResume and onPause callbacks for an implementer to receive.
 */
package com.rensara.sdk.mgr;

public interface EGSDKLifeCycle {
    void onResume();

    void onPause();
}
