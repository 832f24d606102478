/*
 * Requests a service token through a callback and reports whether the token held now has expired.
 * On success the token's expiry is moved onto the device clock and saved in TallatiaCoreInfo under
 * two keys. The token is then passed to the caller's listener. Errors and failures are logged and
 * passed on unchanged. isTokenExpired reads the expiry written by the last successful request.
 */
package com.tallatia.mobile.core;

import android.content.Context;
import androidx.annotation.NonNull;

import com.tallatia.mobile.core.a.b;
import com.tallatia.mobile.core.listeners.TokenListener;
import com.tallatia.mobile.core.models.ServiceToken;

public class BinaryApiManager
{
    private static final String       TAG      = BinaryApiManager.class.getSimpleName();
    private static       BinaryApiManager instance = null;

    private BinaryApiManager()
    {
    }

    /**
     * The null check and the creation share one lock on the class, so threads calling this
     * together for the first time still get a single instance.
     */
    public static BinaryApiManager getInstance()
    {
        synchronized (BinaryApiManager.class)
        {
            if (instance == null)
            {
                instance = new BinaryApiManager();
            }
        }

        return instance;
    }

    public void requestBinaryServiceToken(final Context context, final TokenListener listener)
    {
        b.a(new TokenListener()
        {
            @Override
            public void onSuccess(@NonNull final ServiceToken token)
            {
                // The server's lifetime (expiration minus issue time) is added to the local clock
                // in seconds, less 300 seconds of margin. For example, timestamp 1000 and
                // expiration 4600 give a lifetime of 3600, so the expiry becomes now + 3300.
                long expiration = token.expiration_time - token.timestamp;
                token.expiration_time = ((System.currentTimeMillis() / 1000) + expiration) - 300L;
                b.a(token);
                TallatiaCoreInfo.setCoreInfo(context, "binary_service_token", token.token);
                TallatiaCoreInfo.setCoreInfo(context, "binary_service_token_expiration", String.valueOf(token.expiration_time));

                // listener may be null; the token is saved either way.
                if (listener != null)
                {
                    listener.onSuccess(token);
                }
                Log.d(TAG, "requestBinaryServiceToken() Success! " + token.token);
            }

            @Override
            public void onError(final int code, final String message)
            {
                Log.e(TAG, "requestBinaryServiceToken() Error! code:" + code + " response:" + message);
                if (listener != null)
                {
                    listener.onError(code, message);
                }
            }

            @Override
            public void onFailure(@NonNull final Throwable cause)
            {
                Log.e(TAG, "requestBinaryServiceToken() Failure! message:" + cause.getMessage());
                if (listener != null)
                {
                    listener.onFailure(cause);
                }
            }
        });
    }

    public boolean isTokenExpired(Context context)
    {
        ServiceToken token = b.a();
        if (null == token)
        {
            token = TallatiaCoreInfo.getStoredBinaryToken(context);
        }

        // A missing token, or one with no token string, counts as expired.
        if (token == null || token.token == null)
        {
            return true;
        }

        Log.d(TAG, "Stored expiration time: " + token.expiration_time);
        Log.d(TAG, "Current timestamp:      " + (System.currentTimeMillis() / 1000));

        b.a(token);
        // Both sides are epoch seconds, and an expiry equal to now counts as expired.
        return token.expiration_time <= (System.currentTimeMillis() / 1000);
    }
}
