/*
 * Shows one issue passed in as a Parcelable argument: its subject, type, description, address and
 * image. It also shows a journal list loaded in the background and a text field for adding a new
 * journal entry. onCreateView binds the views and calls init, which fills them from the settings
 * and the argument. init then starts FindIssueAdditionaDataTask, whose result arrives in
 * showJournalEntries. Adding an entry keeps the pending JournalEntry in mAddedEntry while
 * AddAdditionaDataTask runs. showAddedEntry then stamps that entry with the returned date and
 * appends it. Both callbacks check isAdded, because they may arrive after the fragment has left
 * its activity.
 */
package es.renretro.attendciudadano.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.activity.BaseActivity;
import es.renretro.attendciudadano.activity.FullScreenImageActivity;
import es.renretro.attendciudadano.async.AddAdditionaDataTask;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindIssueAdditionaDataTask;
import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.JournalEntry;
import es.renretro.attendciudadano.utils.AddressUtils;

import java.util.List;

public class IssueDetailFragment extends BaseFragment {
	
	// ------------------------- BIND ------------------------- //
    @Bind(R.id.issue_subject) 
    TextView mSubject;
	@Bind(R.id.issue_image) 
	ImageView mImage;
    @Bind(R.id.issue_type) 
    TextView mType;
    @Bind(R.id.issue_address) 
    TextView mAddress;
    @Bind(R.id.issue_additional_data) 
    TextView mAdditionalData;
    @Bind(R.id.issue_journal_entry_text) 
    EditText mJournalEntry;
    @Bind(R.id.issue_journal_container) 
    LinearLayout mJournalContainer;
    @Bind(R.id.issue_additional_data_container) 
    View mAdditionalDataContainer;
    @Bind(R.id.issue_subject_container) 
    View mSubjectContainer;
        
    // ------------------------- STATIC ELEMENTS ------------------------- //
    
    private static final String TAG = "IssueDetailFragment";
    /**
     * Bundle key under which newInstance stores the issue and init reads it back.
     */
    private static final String ARGUMENT_ISSUE = "issue";

    /**
     * Use this factory method to create a new instance
     * of this fragment using the provided parameters.
     *
     * @return A new instance of fragment IssueDetailFragment.
     */
    public static IssueDetailFragment newInstance(Issue issue) {
    	IssueDetailFragment fragment = new IssueDetailFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARGUMENT_ISSUE, issue);
        fragment.setArguments(args);
        return fragment;
    }

    // ------------------------- OWN ELEMENTS ------------------------- //
    
    private Issue mIssue;
    /**
     * Entry sent by the latest add request, kept so the completion callback can set its date and
     * display it; starting another add before the first completes replaces it.
     */
    private JournalEntry mAddedEntry;
    
    public Issue getIssue() {
    	return mIssue;
    }
    
    // ------------------------- STANDARD ------------------------- //
    
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View result = inflater.inflate(R.layout.fragment_issue_detail, container, false);
        // Views must be bound before init, because init writes to them.
        ButterKnife.bind(this, result);
        init();
        return result;
    }
    
    @OnClick(R.id.btn_add_journal_entry)
    public void onAddJournalClicked() {
    	String entryString = mJournalEntry.getText().toString();
    	// Empty text starts no request and shows no feedback.
    	if (!TextUtils.isEmpty(entryString)) {
    		showProgressDialog();
    		AddAdditionaDataTask task = new AddAdditionaDataTask(getActivity(), new BaseAsyncTask.BaseAsyncTaskCallback<String>() {
				@Override
				public void onCompleted(String result) {
					showAddedEntry(result);
				}

    		});
    		task.setIssue(mIssue);
			// The entry is created and stored before execute, so showAddedEntry works on the same
			// instance the task sent.
			mAddedEntry = new JournalEntry(entryString);
    		task.setJournalEntry(mAddedEntry);
    		task.execute();
    	}
    }

    // ------------------------- PRIVATE ------------------------- //
    
    private void showAddedEntry(String date) {
    	// The dialog is hidden before the isAdded check, so it closes even when the fragment has
    	// been detached.
    	hideProgressDialog();
    	if (isAdded()) {
    		BaseActivity activity = getBaseActivity();
    		// A null date means the request failed; the typed text is then left in the field.
    		if (date != null) {
	            mAddedEntry.setDate(date);
		    	addJournalEntryToContainer(LayoutInflater.from(activity), mAddedEntry);
	            activity.hideKeyboard();
	            mJournalEntry.setText("");
    		} else {
    			getBaseActivity().showErrorDialog(R.string.error_loading);
    		}
    	}
    }
    
    private void showAdditionalData(List<JournalEntry> journal) {
    	// Clearing first makes a repeated load replace the list rather than append duplicate rows.
    	mJournalContainer.removeAllViews();
    	LayoutInflater inflater = LayoutInflater.from(getContext());
    	for(JournalEntry e : journal) {
    		addJournalEntryToContainer(inflater, e);
    	}
    }
    
    private void loadImage(String uri) {
		Log.d(TAG, "Loading image " + uri);
		// Builds a temporary Issue that carries only the entry's image URI, because
		// FullScreenImageActivity.start takes an Issue.
		Issue issue = new Issue();
		issue.setImage(uri);
		FullScreenImageActivity.start(getBaseActivity(), issue);
    }
    
    private void addJournalEntryToContainer(LayoutInflater inflater, final JournalEntry entry) {
    	// Entries that are not visible are skipped, so the container can hold fewer rows than the
    	// journal has entries.
    	if (entry.isVisible()) {
	    	FrameLayout entryView = (FrameLayout) inflater.inflate(R.layout.include_additional_data, mJournalContainer, false);
	    	TextView text = (TextView) entryView.findViewById(R.id.text);
	    	ImageView image = (ImageView) entryView.findViewById(R.id.image);
	    	// INVISIBLE, unlike GONE, keeps the image's space in the row when the entry has no
	    	// image.
	    	image.setVisibility(TextUtils.isEmpty(entry.getImage()) ? View.INVISIBLE : View.VISIBLE);
	    	entryView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!TextUtils.isEmpty(entry.getImage())) {
							loadImage(entry.getImage());
						}
					}
	    	});
    		text.setText(entry.getDisplayText());
	    	// Closing entries get highlighted colours and are inserted at index 0, above all
	    	// others; if there are several, the last one added ends up on top.
	    	if (entry.isClosing()) {
				entryView.setBackground(ContextCompat.getDrawable(inflater.getContext(), R.drawable.bg_btn_0));
				text.setTextColor(ContextCompat.getColor(inflater.getContext(), R.color.button_border_1));
	    		mJournalContainer.addView(entryView, 0);
	    	} else {
	    		mJournalContainer.addView(entryView);
	    	}
    	} else {
    		Log.d(TAG, "Journal is not visible");
    	}
    }
    
    private void init() {
    	AttendApplication app = getBaseApplication();
    	if (app != null) {
    		// When the application is null this whole block is skipped, so nothing is filled in
    		// and no journal load starts.
    		if (!app.getSettings().isShowSubject()) {
    			mSubjectContainer.setVisibility(View.GONE);
    		}
    		if (!app.getSettings().isShowDescription()) {
    			mAdditionalDataContainer.setVisibility(View.GONE);
    		}
	    	mIssue = getArguments().getParcelable(ARGUMENT_ISSUE);
	    	if (mIssue != null) { 
	    		
	    		mSubject.setText(mIssue.getSubject());
	    		mType.setText(mIssue.getType());
	    		mAdditionalData.setText(mIssue.getAdditionalData());
	    		IssueManager issueManager = app.getManagerLocator().getIssueManager();
	    		// The full-screen click handler is attached only when the issue has an image, but
	    		// loadIssueImage runs in both cases.
	    		if (mIssue.getImage() !=  null) {
		    		mImage.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							FullScreenImageActivity.start(getBaseActivity(), mIssue);
						}
		    		});
	    		}
	    		issueManager.loadIssueImage(mIssue, mImage);
	    		mAddress.setText(AddressUtils.getIssueAddress(app, mIssue));
	    		
		    	// The task is given the application rather than the activity as its context.
		    	FindIssueAdditionaDataTask task = new FindIssueAdditionaDataTask(app, new BaseAsyncTask.BaseAsyncTaskCallback<List<JournalEntry>>() {
					@Override
					public void onCompleted(List<JournalEntry> result) {
						showJournalEntries(result);
					}
		    	});
		    	task.setIssue(mIssue);
		    	task.execute();
	    	}
    	}
    }
    
    private void showJournalEntries(List<JournalEntry> journal) {
    	Log.v(TAG, "showJournalEntries");
    	if (isAdded()) {
	    	if (journal != null) {
		    	Log.v(TAG, "Downloaded " + journal.size() + " additional data");
		    	// Stores the downloaded journal on the issue object this fragment holds, as well
		    	// as displaying it.
		    	mIssue.setJournal(journal);
		    	showAdditionalData(journal);
	    	} else {
	    		Log.w(TAG, "Additional data cannot be downloaded");
	    	}
    	}
    }
}
