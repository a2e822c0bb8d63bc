/*
 * Sends an issue and a journal entry to the issue manager on a background thread and passes the
 * returned string to the callback. Call both setters before execute, because onBackground reads
 * the fields.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.JournalEntry;

public class AddAdditionaDataTask extends BaseAsyncTask<String>{

	private Issue mIssue;
	private JournalEntry mJournalEntry;
	
	public AddAdditionaDataTask(Context context,BaseAsyncTaskCallback<String> callback) {
		super(context, callback);
	}

	@Override
	protected String onBackground() {
		return getManagerLocator().getIssueManager().addAdditionalData(mIssue, mJournalEntry);
	}
	
	public void setIssue(Issue issue){
		this.mIssue = issue;
	}
	
	public void setJournalEntry(JournalEntry journalEntry){
		this.mJournalEntry = journalEntry;
	}

}
