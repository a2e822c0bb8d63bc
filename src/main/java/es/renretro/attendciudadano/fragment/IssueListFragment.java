/*
 * Shows the user's issues as a paged list loaded by FindMyIssuesTask, with this fragment as the
 * task's callback. Pages are requested one at a time: requestPage sets mIsLoading and onCompleted
 * clears it. For the first page, onCompleted replaces the adapter's collection and reads the page
 * total; for later pages it appends. Scrolling down to the last row fetches the next page while
 * more remain. Pull-to-refresh and addIssue restart from the first page. If a later page fails,
 * mCurrentPage is rolled back so the next scroll asks for that page again.
 */
package es.renretro.attendciudadano.fragment;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import es.renretro.attendciudadano.Constants;
import es.renretro.attendciudadano.R;
import es.renretro.attendciudadano.adapter.IssueListAdapter;
import es.renretro.attendciudadano.async.BaseAsyncTask;
import es.renretro.attendciudadano.async.FindMyIssuesTask;
import es.renretro.attendciudadano.model.Issue;
import es.renretro.attendciudadano.model.IssueCollection;

public class IssueListFragment extends BaseIssueCollectionFragment implements BaseAsyncTask.BaseAsyncTaskCallback<IssueCollection> {
	
	// ------------------------- BIND ------------------------- //
    @Bind(R.id.recycler_view) 
	RecyclerView mRecyclerView;
	@Bind(R.id.progress_view) 
	View mProgressView;
	@Bind(R.id.swiperefresh) 
	SwipeRefreshLayout mSwipeRefreshLayout;
    
    // ------------------------- OWN ELEMENTS ------------------------- //
    
    private static final String TAG = "IssueListFragment";
    private int mCurrentPage = Constants.STARTING_PAGE;
    private int mTotalPages = 0;
    private boolean mIsLoading = false;
    private IssueListAdapter mAdapter;
    private LinearLayoutManager mLayoutManager;
    /**
     * Static handler on the main looper, shared by all instances, so addIssue can be called from
     * any thread and still touches views on the UI thread.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());
    
    /**
     * Scroll measurements from the latest downward scroll; they are only read by the end-of-list
     * check in the listener below.
     */
    int mVisibleItemCount;
    int mTotalItemCount;
    int mPastVisiblesItems;
    
    private void init(Context context) {
    	mAdapter = new IssueListAdapter();
    	mLayoutManager = new LinearLayoutManager(context);
    	mRecyclerView.setLayoutManager(mLayoutManager);
    	mRecyclerView.setAdapter(mAdapter);
    	
    	mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
    	    @Override
    	    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    	        // Only downward scrolls count, so scrolling up or a callback with dy of 0 never
    	        // requests a page.
    	        if (dy > 0) {
    	        	mVisibleItemCount = mLayoutManager.getChildCount();
    	            mTotalItemCount = mLayoutManager.getItemCount();
    	            mPastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();
    	            if (!mIsLoading) {
    	                // Example: 5 visible rows starting at position 15 with 20 items gives 5 +
    	                // 15 >= 20, so the last row is on screen.
    	                if ( (mVisibleItemCount + mPastVisiblesItems) >= mTotalItemCount) {
    	                	IssueListFragment.this.onLastItemReached();
    	                }
    	            }
    	        }
    	     }
    	});
    	
    	mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to the first page makes onCompleted replace the adapter contents and
				// read the page total again.
				mCurrentPage = Constants.STARTING_PAGE;
				requestPage();
			}
    	});
    }

    // ------------------------- STATIC ------------------------- //
    
    public static IssueListFragment newInstance() {
    	return new IssueListFragment();

    }
    
    // ------------------------- PUBLIC POINT ------------------------- //
    @Override
    public void addIssue(Issue issue) {
    	mHandler.post(new Runnable() {
			@Override
			public void run() {
		    	mCurrentPage = Constants.STARTING_PAGE;
		    	showProgressDialog();
				requestPage();
			}
    	});
    }

    // ------------------------- STANDARD ------------------------- //
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_issue_list, container, false);
        ButterKnife.bind(this, rootView);
        init(getActivity());
        // The footer spinner is hidden on the first load, which uses the modal progress dialog
        // instead.
        hideProgressView();
        showProgressDialog();
        requestPage();
        return rootView;
    }

	@Override
	public void onCompleted(IssueCollection result) {
		Log.d(TAG, "onCompleted. Collection: " + result);
		// Every indicator is hidden before the isAdded check, and mIsLoading is cleared below in
		// all cases, so a failed or late result cannot leave loading stuck on.
		hideProgress();
		if (isAdded()) {
			if (result != null) {
				Log.d(TAG, "onCompleted. Collection size: " + result.size());
				if (mCurrentPage == Constants.STARTING_PAGE) {
					mTotalPages = result.getTotalPages();
					mAdapter.setCollection(result);
				} else {
					mAdapter.addAll(result);
				}
			} else {
				if (mCurrentPage != Constants.STARTING_PAGE) {
					// requestNextPage increments the page before requesting it, so decrementing on
					// failure lets the next scroll request the same page again.
					mCurrentPage --;
				}
				snackbar(mRecyclerView, R.string.error_loading);
			}
		}
		mIsLoading = false;
	}

	@Override
	public void onLocationChanged(Location location) {
	}

	// ------------------------- PRIVATE ------------------------- //
	
    private void requestPage() {
    	mIsLoading = true;
    	FindMyIssuesTask task = new FindMyIssuesTask(getActivity(), this);
    	task.setCurrentPage(mCurrentPage);
    	task.execute();
    }
    
    private void requestNextPage() {
    	showProgressView();
    	mCurrentPage ++;
    	requestPage();
    }
    
    private void onLastItemReached() {
    	Log.v(TAG, "Reached last recycler view item. current: " + mCurrentPage + " total: " + mTotalPages);
    	// With mTotalPages of 3, a request is made only while mCurrentPage is below 3, so once
    	// page 3 has loaded, further scrolling fetches nothing.
    	if (mCurrentPage < mTotalPages) {
    		Log.v(TAG, "Requesting next page");
    		requestNextPage();
    	}
    }
    
    /**
     * Called on every completion because the load may have come from the initial view, a refresh,
     * addIssue or a scroll, and each of these shows a different indicator.
     */
    private void hideProgress() {
    	hideProgressDialog();
    	hideProgressView();
    	mSwipeRefreshLayout.setRefreshing(false);
    }
    
    private void hideProgressView() {
    	mProgressView.setVisibility(View.GONE);
    }
    
    private void showProgressView() {
    	mProgressView.setVisibility(View.VISIBLE);
    }
}
