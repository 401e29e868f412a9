/*
 * Backs a dropdown of street suggestions. The widget's filter runs performFiltering on a worker
 * thread, which builds a query from the typed text plus whichever of city, state and country are
 * set. It asks the geocoder for up to five matches and reduces each to a distinct street line.
 * publishResults then swaps those lines into the list that getCount and getItem read. The three
 * context setters affect only queries made after them.
 */
package com.cyvavik.umovandroid.component.address;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for the street typed on the address screen: the device's geocoder is asked for the
 * typed text within the remembered city, state and country (the region of the last confirmed
 * address), and each address found is offered as its street line.
 */
public class SuggestedAddressAdapter extends ArrayAdapter<String> {

    /**
     * Passed to the geocoder as its maximum result count; dropping empty and repeated lines can
     * leave fewer.
     */
    private static final int MAX_SUGGESTIONS = 5;

    private final Geocoder geocoder;
    /**
     * Changed only in publishResults; the worker builds its own list, so the adapter never reads a
     * half-filled one.
     */
    private final List<String> suggestions = new ArrayList<String>();
    private String cityContext;
    private String stateContext;
    private String countryContext;

    public SuggestedAddressAdapter(Context context) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        this.geocoder = new Geocoder(context);
    }

    public void setCityContext(String cityContext) {
        this.cityContext = cityContext;
    }

    public void setStateContext(String stateContext) {
        this.stateContext = stateContext;
    }

    public void setCountryContext(String countryContext) {
        this.countryContext = countryContext;
    }

    @Override
    public int getCount() {
        return suggestions.size();
    }

    @Override
    public String getItem(int position) {
        return suggestions.get(position);
    }

    private String buildQuery(CharSequence typedText) {
        StringBuilder query = new StringBuilder(typedText);
        // Empty or null parts are skipped. For example, "Rua A" with only the city "Porto Alegre"
        // set gives "Rua A, Porto Alegre".
        for (String context : new String[]{cityContext, stateContext, countryContext}) {
            if (!TextUtils.isEmpty(context)) {
                query.append(", ").append(context);
            }
        }
        return query.toString();
    }

    private static String getStreetLine(Address address) {
        // Prefers the thoroughfare, then the first formatted line, and gives null when the address
        // has no lines (max index -1).
        if (!TextUtils.isEmpty(address.getThoroughfare())) {
            return address.getThoroughfare();
        }
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null;
    }

    /**
     * Runs on the filter's worker thread.
     */
    private List<String> findSuggestions(CharSequence typedText) {
        List<String> found = new ArrayList<String>();
        try {
            List<Address> addresses = geocoder.getFromLocationName(buildQuery(typedText), MAX_SUGGESTIONS);
            if (addresses != null) {
                for (Address address : addresses) {
                    String streetLine = getStreetLine(address);
                    // Keeps the geocoder's order and drops repeats, since several matches on one
                    // street yield the same line.
                    if (!TextUtils.isEmpty(streetLine) && !found.contains(streetLine)) {
                        found.add(streetLine);
                    }
                }
            }
        } catch (Exception e) {
            // no suggestions when the geocoder is unavailable
        }
        return found;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // An empty constraint skips the geocoder entirely and clears the suggestions.
                List<String> found = TextUtils.isEmpty(constraint) ? new ArrayList<String>() : findSuggestions(constraint);
                results.values = found;
                results.count = found.size();
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                suggestions.clear();
                if (results != null && results.values != null) {
                    suggestions.addAll((List<String>) results.values);
                }
                // An empty result invalidates the data set instead of reporting a change.
                if (suggestions.isEmpty()) {
                    notifyDataSetInvalidated();
                } else {
                    notifyDataSetChanged();
                }
            }
        };
    }
}
