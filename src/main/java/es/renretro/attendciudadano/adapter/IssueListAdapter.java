/*
 * Shows the user's issues in a RecyclerView. setCollection replaces the list, while addAll appends
 * another page; both then refresh every row. onBindViewHolder copies an issue's id, date, subject,
 * status and type into the row's text views. Tapping a row opens the detail screen over the whole
 * current collection, starting at that row's position.
 */
package es.renretro.attendciudadano.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.activity.IssueDetailActivity;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;

/**
 * Lista de incidencias del usuario. Al pulsar una fila se abre su detalle.
 */
public class IssueListAdapter extends RecyclerView.Adapter<IssueListAdapter.ViewHolder> {

    private IssueCollection mCollection = new IssueCollection();

    public void setCollection(IssueCollection collection) {
        mCollection = collection;
        notifyDataSetChanged();
    }

    public void addAll(IssueCollection collection) {
        // Adds the items one by one to the existing collection instead of replacing it, so rows
        // already loaded stay in place.
        for (int i = 0; i < collection.size(); i++) {
            mCollection.add(collection.get(i));
        }
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_issue, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Issue issue = mCollection.get(position);
        holder.mId.setText(issue.getId());
        holder.mDate.setText(issue.getDate());
        holder.mSubject.setText(issue.getSubject());
        holder.mStatus.setText(issue.getStatus());
        holder.mType.setText(issue.getType());
    }

    @Override
    public int getItemCount() {
        return mCollection.size();
    }

    /**
     * This is an inner class rather than a static one, so the click handler can read the adapter's
     * current mCollection.
     */
    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mId;
        final TextView mDate;
        final TextView mSubject;
        final TextView mStatus;
        final TextView mType;

        ViewHolder(View view) {
            super(view);
            mId = (TextView) view.findViewById(R.id.issue_id);
            mDate = (TextView) view.findViewById(R.id.issue_date);
            mSubject = (TextView) view.findViewById(R.id.issue_subject);
            mStatus = (TextView) view.findViewById(R.id.issue_status);
            mType = (TextView) view.findViewById(R.id.issue_type);
            // The holder listens to clicks on the whole row view, so a tap anywhere in the row
            // opens the detail screen.
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition gives the row's position at click time, not at bind time. It can
            // be RecyclerView.NO_POSITION (-1) while the layout is being updated.
            IssueDetailActivity.start(view.getContext(), mCollection, getAdapterPosition());
        }
    }
}
