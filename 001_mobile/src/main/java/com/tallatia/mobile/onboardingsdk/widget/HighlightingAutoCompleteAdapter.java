/*
 * Feeds an AutoCompleteTextView dropdown with strings and highlights the typed query inside each
 * suggestion. Besides ArrayAdapter's own list, the adapter keeps two lists: originalItems, the
 * full set, and items, the set currently shown, which getCount, getItem and getView read.
 * SuggestionFilter matches the query against originalItems, stores it in query, and on publish
 * swaps items for the matches. getView then passes query and each item to highlight. The data
 * should be changed through clear and addAll so that all three lists stay in step.
 */
package com.tallatia.mobile.onboardingsdk.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class HighlightingAutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {
    private SuggestionFilter filter;
    private ArrayList<String> originalItems;
    /**
     * These are ARGB colors: an opaque yellow background and opaque black text for matched spans.
     */
    private static int highlightColor = 0xffffff00;
    private static int foregroundColor = 0xff000000;
    LayoutInflater inflater;
    private ArrayList<String> items;
    /**
     * Holds the last constraint seen by the filter; it stays empty until the first filtering, so
     * getView highlights nothing before then.
     */
    String query = "";
    private float textSize = 20.0f;


    public HighlightingAutoCompleteAdapter(@NonNull Context context, int resource, int textViewResourceId, @NonNull List<String> objects) {
        super(context, resource, textViewResourceId, objects);
        // A copy: ArrayAdapter keeps objects itself, and addAll adds to both lists.
        this.items = new ArrayList<>(objects);
        this.originalItems = new ArrayList<>(this.items);
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Matching ignores case and accents: text and key are NFD-normalized and combining marks are
     * stripped, so key "jose" highlights "José", and so does "josé". Offsets found in the normalized text are applied
     * to the original text. Returns the plain string when nothing matches.
     */
    public static CharSequence highlight(@NonNull String key, @NonNull String originalText) {
        String originalTextLower = Normalizer.normalize(originalText, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ENGLISH);
        String keyLower = Normalizer.normalize(key, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase(Locale.ENGLISH);
        int start = originalTextLower.indexOf(keyLower);
        // An empty key would match at the same position forever
        if (start < 0 || key.isEmpty()) {
            return originalText;
        } else {
            Spannable highlighted = new SpannableString(originalText);
            while (start >= 0) {
                int spanStart = Math.min(start, originalText.length());
                // The end adds the key's own length to the normalized offset, and clamping keeps
                // both ends inside originalText. For "Jose Jose" with key "jose", the spans are
                // 0..4 and then 5..9, because the second search starts at 4.
                int spanEnd = Math.min(start + key.length(), originalText.length());
                BackgroundColorSpan bgcolor = new BackgroundColorSpan(highlightColor);
                highlighted.setSpan(bgcolor, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan fgcolor = new ForegroundColorSpan(foregroundColor);
                highlighted.setSpan(fgcolor, spanStart, spanEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = originalTextLower.indexOf(keyLower, spanEnd);
            }

            return highlighted;
        }
    }

    /**
     * Counts the shown list rather than ArrayAdapter's own list, so filtering changes the count.
     */
    public int getCount() {
        return this.items.size();
    }

    @Override
    public void clear() {
        super.clear();
        this.items.clear();
        this.originalItems.clear();
    }

    /**
     * After clear, both lists start empty, so a call with ["a","b"] leaves items and originalItems
     * both as ["a","b"].
     */
    @Override
    public void addAll(@NonNull Collection<? extends String> collection) {
        super.addAll(collection);
        this.items.addAll(collection);
        this.originalItems.addAll(this.items);
    }

    public String getItem(int position) {
        return this.items.get(position);
    }

    @NonNull
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        String item = this.getItem(position);
        if (convertView == null) {
            convertView = this.inflater.inflate(android.R.layout.simple_dropdown_item_1line, null);
        }

        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(highlight(this.query, item));
        // setTextSize(float) takes sp units, but the padding below is in raw pixels.
        textView.setTextSize(this.textSize);
        convertView.setPadding(8, 15, 8, 15);
        return convertView;
    }

    public Filter getFilter() {
        if (this.filter == null)
            filter = new SuggestionFilter();
        return filter;
    }

    private class SuggestionFilter extends Filter {
        private final Object lock = new Object();

        private SuggestionFilter() {
        }

        /**
         * Runs on the Filter's worker thread. Matching is a case-insensitive substring search in
         * the default locale with no accent folding: "jos" keeps "José" but "jose" does not, even
         * though highlight would mark it. A null or empty constraint returns a copy of every
         * original item, and a null constraint leaves query at its previous value.
         */
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults filterResults = new FilterResults();
            if (constraint != null) {
                query = constraint.toString();
            }
            if (originalItems == null) {
                synchronized (this.lock) {
                    originalItems = new ArrayList<>(items);
                }
            }
            ArrayList<String> matchedValues;
            int i;
            if (constraint != null && constraint.length() != 0) {
                    String constraintString = constraint.toString().toLowerCase();
                    final ArrayList<String> values = originalItems;
                    i = values.size();
                    matchedValues = new ArrayList<String>(i);
                    for (int j = 0; j < i; j++) {
                        String value = values.get(j);
                        if (value.toLowerCase().contains(constraintString)) {
                            matchedValues.add(value);
                        }
                    }
                    // set the Filtered result to return
                    filterResults.values = matchedValues;
                    filterResults.count = matchedValues.size();
            } else {
                if (this.lock != null) {
                    synchronized (lock) {
                        filterResults.values = matchedValues = new ArrayList<>(originalItems);
                        filterResults.count = matchedValues.size();
                    }
                }
            }

            return filterResults;

        }

        /**
         * Runs on the UI thread. items becomes the result list object itself, not a copy. A count
         * of zero invalidates the data set instead of reporting a change.
         */
        protected void publishResults(CharSequence constraint, FilterResults results) {
            if (results.values != null) {
                items = (ArrayList<String>) results.values;
            } else {
                items = new ArrayList<>();
            }
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
