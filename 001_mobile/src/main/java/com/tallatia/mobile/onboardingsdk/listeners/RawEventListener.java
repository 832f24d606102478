/*
 * Authorization flow callback: completion delivers the redirect URL, while cancellation carries no
 * data.
 */
package com.tallatia.mobile.onboardingsdk.listeners;

public interface RawEventListener {
    void onAuthorizeComplete(String redirectUrl);

    void onAuthorizeCanceled();

}
