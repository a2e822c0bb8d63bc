/*
 * Saves one issue through the issue manager off the main thread. The callback receives the
 * manager's result, or, if the repository fails, the same issue with its error message set.
 */
package es.renretro.attendciudadano.async;

import android.content.Context;
import android.util.Log;

import es.renretro.attendciudadano.manager.IssueManager;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.repository.IssueRepositoryException;

public class AddIssueTask extends BaseAsyncTask<Issue>{

	private static final String TAG = "AddIssueTask";

	private Issue mIssue;
	
	public AddIssueTask(Context context, BaseAsyncTaskCallback<Issue> callback) {
		super(context, callback);
	}

	@Override
	protected Issue onBackground() {
		final IssueManager manager = getManagerLocator().getIssueManager();
		try {
			return manager.addIssue(mIssue);
		} catch (IssueRepositoryException e) {
			Log.e(TAG, "Error while saving issue ", e);
			mIssue.setErrorMessage(e.getMessage());
			return mIssue;
		}
	}
	
	public void setIssue(Issue issue){
		this.mIssue = issue;
	}


}
