/*
 * ButterKnife view binder for AddIssueActivity. bind first lets the parent binder bind inherited
 * fields, then looks up each required view by id, casts it into the matching activity field, and
 * routes the three buttons' clicks to the activity's handler methods. unbind clears the bound
 * fields again.
 */
package es.renretro.attendciudadano.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import es.renretro.attendciudadano.R;

public class AddIssueActivity$$ViewBinder<T extends AddIssueActivity> extends BaseNavigationUpActivity$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The parent binder runs first, so fields inherited from the superclass are set before
        // this class's fields.
        super.bind(finder, target, source);

        View view;
        // findRequiredView fails with an error naming the field when the id is missing from the
        // inflated layout.
        view = finder.findRequiredView(source, R.id.type_spinner, "field 'mTypeSpinner'");
        target.mTypeSpinner = finder.castView(view, R.id.type_spinner, "field 'mTypeSpinner'");
        view = finder.findRequiredView(source, R.id.issue_address, "field 'mEdtAddress'");
        target.mEdtAddress = finder.castView(view, R.id.issue_address, "field 'mEdtAddress'");
        view = finder.findRequiredView(source, R.id.issue_subject, "field 'mEdtSubject'");
        target.mEdtSubject = finder.castView(view, R.id.issue_subject, "field 'mEdtSubject'");
        view = finder.findRequiredView(source, R.id.issue_description, "field 'mEdtDescription'");
        target.mEdtDescription = finder.castView(view, R.id.issue_description, "field 'mEdtDescription'");
        view = finder.findRequiredView(source, R.id.btn_select_picture, "field 'mIvImage'");
        target.mIvImage = finder.castView(view, R.id.btn_select_picture, "field 'mIvImage'");
        view = finder.findRequiredView(source, R.id.btn_select_picture_container, "method 'showAddPictureDialog'");
        // DebouncingOnClickListener collapses rapid repeated taps into one call, so a double tap
        // does not open two dialogs or send twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.showAddPictureDialog();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_send, "method 'onSendButtonClick'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.onSendButtonClick();
            }
        });
        view = finder.findRequiredView(source, R.id.btn_modify_address, "method 'startAddressSelectorActivity'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    View p0) {
                target.startAddressSelectorActivity();
            }
        });
    }

    /**
     * Only fields are cleared; the click listeners set in bind stay on their views.
     */
    @Override public void unbind(T target) {
        super.unbind(target);

        target.mTypeSpinner = null;
        target.mEdtAddress = null;
        target.mEdtSubject = null;
        target.mEdtDescription = null;
        target.mIvImage = null;
    }
}
