/*
 * Holds one page of issues in arrival order together with the total number of pages, and passes
 * both through a Parcel: first the issue list, each issue written by Issue's Parcelable code, then
 * the page count as an int.
 */
package es.renretro.attendciudadano.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Página de incidencias devuelta por el servidor, en el orden en que llegan
 */
public class IssueCollection implements Parcelable {

    private List<Issue> mIssues = new ArrayList<>();
    /**
     * Stays 0 until setTotalPages is called.
     */
    private int mTotalPages;

    public IssueCollection() {
    }

    /**
     * mIssues already exists here because field initializers run before the constructor body, and
     * readTypedList fills an existing list. The reads follow writeToParcel's order.
     */
    protected IssueCollection(Parcel in) {
        in.readTypedList(mIssues, Issue.CREATOR);
        mTotalPages = in.readInt();
    }

    public static final Creator<IssueCollection> CREATOR = new Creator<IssueCollection>() {
        @Override
        public IssueCollection createFromParcel(Parcel in) {
            return new IssueCollection(in);
        }

        @Override
        public IssueCollection[] newArray(int size) {
            return new IssueCollection[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mIssues);
        dest.writeInt(mTotalPages);
    }

    public void add(Issue issue) {
        mIssues.add(issue);
    }

    /**
     * Valid positions run from 0 to size() - 1; any other value makes the list throw
     * IndexOutOfBoundsException.
     */
    public Issue get(int position) {
        return mIssues.get(position);
    }

    public int size() {
        return mIssues.size();
    }

    public int getTotalPages() {
        return mTotalPages;
    }

    public void setTotalPages(int totalPages) {
        this.mTotalPages = totalPages;
    }

    @Override
    public String toString() {
        return "IssueCollection{" +
                "size=" + mIssues.size() +
                ", mTotalPages=" + mTotalPages +
                '}';
    }
}
