/*
 * Loads one page of the user's issues in the background. As a side effect, it records the owner of
 * the first returned issue as the logged user's id in the LoggedUser singleton. Set the page
 * number before execute; it defaults to 0.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.util.Log;

import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;
import es.renretro.attendciudadano.model.LoggedUser;

public class FindMyIssuesTask extends BaseAsyncTask<IssueCollection> {

	private static final String TAG = "FindMyIssuesTask";
	private int mCurrentPage;

	public FindMyIssuesTask(Context context, BaseAsyncTaskCallback<IssueCollection> callback) {
		super(context, callback);
	}

	@Override
	protected IssueCollection onBackground() {
		Log.v(TAG, "onBackground");
		IssueCollection issues = getManagerLocator().getIssueManager().getUserIssues(mCurrentPage);
		// setting result to singleton logged user
		saveCurrentUserId(issues);
		return issues;
	}

	private void saveCurrentUserId(IssueCollection issues) {
		// A null or empty result leaves the stored user id unchanged, and only the first issue's
		// owner is read.
		if (issues != null && issues.size() > 0) {
			Issue issue = issues.get(0);
			String userId = issue.getOwner();
			Log.v(TAG, "Setting current user id: " + userId);
			LoggedUser.getInstance().setUserId(userId);
		}
	}
	
	public void setCurrentPage(final int currentPage) {
		this.mCurrentPage = currentPage;
	}

}
