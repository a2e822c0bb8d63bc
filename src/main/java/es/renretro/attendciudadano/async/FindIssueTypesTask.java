/*
 * Fetches the issue types from the issue manager on a background thread and hands them to the
 * callback.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;

import es.renretro.attendciudadano.model.IssueTypes;

public class FindIssueTypesTask extends BaseAsyncTask<IssueTypes> {

	public FindIssueTypesTask(Context context,BaseAsyncTaskCallback<IssueTypes> callback) {
		super(context,callback);
	}

	@Override
	protected IssueTypes onBackground() {
		return getManagerLocator().getIssueManager().getIssueTypes();
	}
}
