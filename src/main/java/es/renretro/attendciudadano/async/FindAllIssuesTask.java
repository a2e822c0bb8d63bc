/*
 * Loads every issue from the issue manager on a background thread and passes the collection
 * unchanged to the callback.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.model.IssueCollection;

public class FindAllIssuesTask extends BaseAsyncTask<IssueCollection> {

	public FindAllIssuesTask(Context context,
			BaseAsyncTaskCallback<IssueCollection> callback) {
		super(context, callback);
	}

	@Override
	protected IssueCollection onBackground() {
		IssueManager issueManager = getManagerLocator().getIssueManager();
		return issueManager.getAllIssues();
	}

}
