/*
 * Asks a remote autocomplete service for suggestions as the user types and shows them through a
 * HighlightingAutoCompleteAdapter. Each text change of three or more characters sends a query
 * built from region, collection and version, which callers set on the public fields beforehand.
 * The listener posts results to the main thread, where the adapter is cleared and refilled. Errors
 * and failures are only logged, so the previous suggestions stay.
 */
package com.tallatia.mobile.onboardingsdk.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.tallatia.mobile.core.AuthV3ApiManager;
import com.tallatia.mobile.core.Log;
import com.tallatia.mobile.onboardingsdk.listeners.OnAutoCompleteSuccessListener;
import com.tallatia.mobile.onboardingsdk.models.AutoCompleteQuery;

import java.util.ArrayList;

public class OnlineAutoCompleteTextView extends androidx.appcompat.widget.AppCompatAutoCompleteTextView {
    private static final String LOG_TAG = OnlineAutoCompleteTextView.class.getSimpleName();
    HighlightingAutoCompleteAdapter adapter;
    private android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
    private Context context;

    public String region;
    public String collection;
    public String version;

    public OnlineAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The dropdown filters only after three characters, the same length that onTextChanged
        // requires before querying.
        this.setThreshold(3);
        adapter = new HighlightingAutoCompleteAdapter(
                this.getContext(), android.R.layout.simple_dropdown_item_1line, android.R.id.text1, new ArrayList<String>());
        this.setAdapter(adapter);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Each qualifying change sends its own request, so typing "abcd" issues one query for
        // "abc" and another for "abcd".
        if (text.length() >= 3) {
            AutoCompleteQuery autoCompleteQuery = new AutoCompleteQuery(this.region, this.collection, this.version, text.toString());
            AuthV3ApiManager.getInstance(this.context).getAutoComplete(autoCompleteQuery, this.listener);
        }
    }

    OnAutoCompleteSuccessListener listener = new OnAutoCompleteSuccessListener() {
        @Override
        public void onAutoCompleteSuccess(ArrayList<String> results) {
            // Changes to the adapter happen on the main looper, whatever thread delivers the
            // callback.
            handler.post(() -> {
                adapter.clear();
                adapter.addAll(results);
            });
        }

        @Override
        public void onAutoCompleteError(int statusCode, String responseString) {
            Log.e(LOG_TAG, "AutoComplete Error. Status code:" + statusCode + " response:" + responseString);
        }

        @Override
        public void onAutoCompleteFailure(Throwable throwable) {
            Log.e(LOG_TAG, "AutoComplete Failure: " + throwable.getMessage());
        }
    };

}
