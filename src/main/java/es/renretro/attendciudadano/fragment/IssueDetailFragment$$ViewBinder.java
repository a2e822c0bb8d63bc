/*
 * Connects the views of an issue detail layout to the fields of an IssueDetailFragment and wires
 * its add-journal button. bind looks up each id in the source. If a view is missing it fails,
 * naming the field in quotes. Otherwise it casts the view to the field's type and assigns it.
 * Last, it attaches a click listener to the add button that calls onAddJournalClicked. unbind sets
 * all nine view fields back to null, so the fragment keeps no views after its layout is gone.
 */
package es.renretro.attendciudadano.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.renretro.attendciudadano.R;

public class IssueDetailFragment$$ViewBinder<T extends es.renretro.attendciudadano.fragment.IssueDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.issue_subject, "field 'mSubject'");
    target.mSubject = finder.castView(view, R.id.issue_subject, "field 'mSubject'");
    view = finder.findRequiredView(source, R.id.issue_image, "field 'mImage'");
    target.mImage = finder.castView(view, R.id.issue_image, "field 'mImage'");
    view = finder.findRequiredView(source, R.id.issue_type, "field 'mType'");
    target.mType = finder.castView(view, R.id.issue_type, "field 'mType'");
    view = finder.findRequiredView(source, R.id.issue_address, "field 'mAddress'");
    target.mAddress = finder.castView(view, R.id.issue_address, "field 'mAddress'");
    view = finder.findRequiredView(source, R.id.issue_additional_data, "field 'mAdditionalData'");
    target.mAdditionalData = finder.castView(view, R.id.issue_additional_data, "field 'mAdditionalData'");
    view = finder.findRequiredView(source, R.id.issue_journal_entry_text, "field 'mJournalEntry'");
    target.mJournalEntry = finder.castView(view, R.id.issue_journal_entry_text, "field 'mJournalEntry'");
    view = finder.findRequiredView(source, R.id.issue_journal_container, "field 'mJournalContainer'");
    target.mJournalContainer = finder.castView(view, R.id.issue_journal_container, "field 'mJournalContainer'");
    view = finder.findRequiredView(source, R.id.issue_additional_data_container, "field 'mAdditionalDataContainer'");
    // The two container fields are declared as plain View, so they are assigned without a cast.
    target.mAdditionalDataContainer = view;
    view = finder.findRequiredView(source, R.id.issue_subject_container, "field 'mSubjectContainer'");
    target.mSubjectContainer = view;
    view = finder.findRequiredView(source, R.id.btn_add_journal_entry, "method 'onAddJournalClicked'");
    // The debouncing listener drops repeated taps made in quick succession, so one press triggers
    // a single onAddJournalClicked call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View v
        ) {
          target.onAddJournalClicked();
        }
      });
  }

  /**
   * Only the field references are cleared here; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.mSubject = null;
    target.mImage = null;
    target.mType = null;
    target.mAddress = null;
    target.mAdditionalData = null;
    target.mJournalEntry = null;
    target.mJournalContainer = null;
    target.mAdditionalDataContainer = null;
    target.mSubjectContainer = null;
  }
}
