/*
 * Supplies address suggestions for a text field. The Filter runs performFiltering off the UI
 * thread and asks the platform Geocoder for up to five addresses matching the typed text.
 * publishResults then replaces the list on the UI thread and notifies the view. Both each row and
 * the text inserted on selection come from toText, so they show the same string.
 */
package es.renretro.attendciudadano.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Sugerencias de direcciones para el texto escrito, buscadas con el Geocoder
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

    private static final String TAG = "AutoCompleteAdapter";
    private static final int MAX_RESULTS = 5;

    private final Context mContext;
    /**
     * publishResults replaces this list instead of changing it. It starts empty, so getCount is 0
     * before any search.
     */
    private List<Address> mAddresses = new ArrayList<>();

    public AutoCompleteAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mAddresses.size();
    }

    @Override
    public Object getItem(int position) {
        return mAddresses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as a TextView, and only a new row is inflated from the one-line
        // drop-down layout.
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        view.setText(toText(mAddresses.get(position)));
        return view;
    }

    private static String toText(Address address) {
        // getMaxAddressLineIndex is -1 when the address has no lines, and in that case the feature
        // name is shown instead.
        return address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : address.getFeatureName();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // With null text, or with no Geocoder backend on the device, the results stay
                // empty with a count of 0.
                if (constraint != null && Geocoder.isPresent()) {
                    try {
                        List<Address> found = new Geocoder(mContext).getFromLocationName(constraint.toString(), MAX_RESULTS);
                        if (found != null) {
                            results.values = found;
                            results.count = found.size();
                        }
                    } catch (Exception e) {
                        Log.w(TAG, "Error while geocoding: " + e.getMessage(), e);
                    }
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A count of 0 also covers the case where performFiltering left values unset, so
                // the cast only runs on a list it stored.
                mAddresses = results.count > 0 ? (List<Address>) results.values : new ArrayList<Address>();
                notifyDataSetChanged();
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                return toText((Address) resultValue);
            }
        };
    }
}
