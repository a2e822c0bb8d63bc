/*
 * Feeds a spinner of issue types, showing each type's description both in the closed spinner and
 * in its drop-down list. Both views go through bindRow, which differs only in the layout used for
 * new rows. setTypes replaces the list and refreshes the spinner.
 */
package es.renretro.attendciudadano.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import es.renretro.attendciudadano.model.IssueTypes;

/**
 * Adaptador del selector de tipos de incidencia; cada fila muestra la descripcion del tipo.
 */
public class IssueTypeAdapter extends BaseAdapter {

    /**
     * Descripcion del ultimo tipo seleccionado
     */
    public String lastSelected;

    private final LayoutInflater mInflater;
    /**
     * Starts empty, so the spinner has no rows until setTypes is called.
     */
    private IssueTypes mTypes = new IssueTypes();

    public IssueTypeAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setTypes(IssueTypes types) {
        mTypes = types;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mTypes.size();
    }

    @Override
    public Object getItem(int position) {
        return mTypes.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, because types are identified here only by their place in the
        // list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bindRow(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    private View bindRow(int position, View convertView, ViewGroup parent, int layout) {
        // convertView is reused as it is; only a new row is inflated from the given layout,
        // without attaching it, since the spinner adds it itself.
        TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
        view.setText(mTypes.get(position).getDescription());
        return view;
    }
}
