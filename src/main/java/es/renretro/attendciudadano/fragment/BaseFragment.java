/*
 * Gives subclasses shortcuts to the hosting BaseActivity, its application, its snackbar and its
 * progress dialog. Each helper checks for a null host first. A call made while the fragment is
 * detached therefore does nothing or returns null instead of throwing.
 */
package es.renretro.attendciudadano.fragment;

import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import es.renretro.attendciudadano.AttendApplication;
import es.renretro.attendciudadano.activity.BaseActivity;

public class BaseFragment extends Fragment {

    protected BaseActivity getBaseActivity() {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The cast assumes the host activity extends BaseActivity; any other host makes this
            // throw ClassCastException.
            return (BaseActivity) activity;
        }
        return null;
    }

    protected AttendApplication getBaseApplication() {
    	BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
            return baseActivity.getBaseApplication();
        }
        return null;
    }

    protected void snackbar(View anchor, @StringRes int resId) {
    	BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
        	baseActivity.snackbar(anchor, resId);
        }
    }

    protected void showProgressDialog() {
    	BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
        	baseActivity.showProgressDialog();
        }
    }

    protected void hideProgressDialog() {
    	BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null) {
        	baseActivity.hideProgressDialog();
        }
    }
}
