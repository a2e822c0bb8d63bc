/*
 * Declares the two entry points a host uses to push a new issue or a location update into an
 * issue-list fragment.
 */
package es.renretro.attendciudadano.fragment;

import android.location.Location;

import es.renretro.attendciudadano.model.Issue;

public abstract class BaseIssueCollectionFragment extends BaseFragment {

	public abstract void addIssue(Issue issue);
	public abstract void onLocationChanged(Location location);
	
}
