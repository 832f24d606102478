/*
 * Stand-in for the mail app's labels-access helper library, which is not served: it tells whether
 * the installed mail app offers its labels content provider.
 */
package sdk.gmail.labels.access.util;

import android.content.Context;

public class GmailLabelsSupport {

    static final String LABELS_PROVIDER_AUTHORITY = "com.google.android.gm";

    public static boolean isSupported(Context context) {
        return context != null
                && context.getPackageManager().resolveContentProvider(LABELS_PROVIDER_AUTHORITY, 0) != null;
    }
}
