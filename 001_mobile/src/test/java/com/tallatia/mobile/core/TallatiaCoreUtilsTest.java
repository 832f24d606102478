/*
 * Checks the dialog, selector, locale, Play services and connectivity helpers of TallatiaCoreUtils
 * under Robolectric, each on a fresh activity. Dialogs are driven by clicks, and the main looper
 * is idled so their callbacks run before the assertions.
 */
package com.tallatia.mobile.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.tallatia.mobile.R;
import com.tallatia.mobile.StandIn;
import com.tallatia.mobile.datasdk.listeners.NetworkStatusListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TallatiaCoreUtilsTest {

    private Activity activity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // An AppCompat theme is needed because the helpers build androidx AlertDialogs, which
        // refuse other themes.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        return activity;
    }

    @Test
    public void dialogsShowTheirTextsAndAnswerTheirCallbacks() {
        List<String> picked = new ArrayList<>();
        AlertDialog popup = TallatiaCoreUtils.displayPopUpDialog(activity(), "Confirm", "Are you sure?", "NO", "YES",
                null, (dialog, which) -> picked.add("yes"), false);
        // Robolectric queues main-thread work, so idling lets the dialog show before its views are
        // read. The later idle delivers the click's callback.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Are you sure?", ((TextView) popup.findViewById(android.R.id.message)).getText().toString());
        Button yes = popup.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("YES", yes.getText().toString());
        yes.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TallatiaCoreUtils.displayListDialog(activity(), "Pick", new String[]{"first", "second"},
                position -> picked.add("item " + position));
        // displayListDialog returns nothing, so the dialog is taken as the latest one Robolectric
        // saw shown.
        AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = list.getListView();
        shadowOf(items).performItemClick(1);
        // The order proves the positive button fired first and the list reported position 1 for
        // the second item.
        assertEquals(List.of("yes", "item 1"), picked);
    }

    @Test
    public void buttonSelectorLocaleAndPlayServicesCheck() {
        Activity activity = activity();
        StateListDrawable selector = TallatiaCoreUtils.makeButtonSelector(activity, TallatiaCoreInfo.getTheme());
        // A negated attribute means not enabled, so this state picks the disabled colour.
        selector.setState(new int[]{-android.R.attr.state_enabled});
        assertEquals(ContextCompat.getColor(activity, R.color.button_disable), ((ColorDrawable) selector.getCurrent()).getColor());
        selector.setState(new int[]{android.R.attr.state_enabled});
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), ((ColorDrawable) selector.getCurrent()).getColor());

        // changeLocale returns a context whose configuration carries the new language.
        assertEquals("es", TallatiaCoreUtils.changeLocale(activity, "es").getResources().getConfiguration().locale.getLanguage());

        TallatiaCoreUtils.checkGooglePlayServices(activity);
        // Under Robolectric, the check is expected to end in a visible dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only checks that hiding the keyboard for a view outside any window does not throw.
        TallatiaCoreUtils.hideKeyboard(new TextView(activity));
    }

    @Test
    public void isOnlineAsksTheDataApiForItsStatus() throws Exception {
        // server() points ServiceClient at StandInServer, which isOnline then queries.
        StandIn.server();
        CompletableFuture<String> status = new CompletableFuture<>();
        // Each outcome completes the future with its own text, so a failure shows which callback
        // fired; get waits at most 20 seconds.
        TallatiaCoreUtils.isOnline(activity(), new NetworkStatusListener() {
            @Override public void onConnected() { status.complete("connected"); }
            @Override public void onError(int code, String message) { status.complete("error " + code); }
            @Override public void onOffline(Throwable throwable) { status.complete("offline"); }
        });
        assertEquals("connected", status.get(20, TimeUnit.SECONDS));
    }
}
