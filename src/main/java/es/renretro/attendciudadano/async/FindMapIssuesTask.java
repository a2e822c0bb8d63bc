/*
 * Loads all issues through the issue manager in the background for the callback. It runs the same
 * query as FindAllIssuesTask but checks the manager first.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.util.Log;

import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.model.IssueCollection;

public class FindMapIssuesTask extends BaseAsyncTask<IssueCollection> {

	private static final String TAG = "FindMapIssuesTask";
	
	public FindMapIssuesTask(Context context, BaseAsyncTaskCallback<IssueCollection> callback) {
		super(context, callback);
	}

	@Override
	protected IssueCollection onBackground() {
		Log.v(TAG, "onBackground");
		IssueManager issueManager = getManagerLocator().getIssueManager();
		// If the locator returns no issue manager, the callback receives null instead of a
		// collection.
		if (issueManager != null) {
			return issueManager.getAllIssues();
		}
		return null;
	}
	
}
