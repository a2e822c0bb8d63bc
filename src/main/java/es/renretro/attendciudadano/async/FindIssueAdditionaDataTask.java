/*
 * Fetches the journal entries attached to one issue on a background thread and returns them as a
 * list to the callback. Call setIssue before execute, since onBackground reads that field.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.JournalEntry;

import java.util.List;

public class FindIssueAdditionaDataTask extends BaseAsyncTask<List<JournalEntry>> {

	private Issue mIssue;

	public FindIssueAdditionaDataTask(Context context, BaseAsyncTask.BaseAsyncTaskCallback<List<JournalEntry>> callback) {
		super(context,callback);
	}

	@Override
	protected List<JournalEntry> onBackground () {
		return getManagerLocator().getIssueManager().loadIssueAdditionalData(mIssue);
	}

	public void setIssue(Issue issue) {
		this.mIssue = issue;
	}

}
