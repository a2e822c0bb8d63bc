/*
 * Holds one issue as a set of mostly string fields, optional coordinates and a list of journal
 * entries, and moves it between Android components as a Parcel. A Parcel carries no field names,
 * so writeToParcel and the Parcel constructor must handle the fields in exactly the same order.
 * The two nullable Double coordinates go through writeDouble and readDouble, and the journal goes
 * through JournalEntry's own Parcelable code. The journal field is never null: it starts empty,
 * the Parcel constructor replaces it with a new list, and setJournal turns null into an empty
 * list.
 */
package es.renretro.attendciudadano.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Incidencia comunicada por el ciudadano
 */
public class Issue implements Parcelable {

    private String mId;
    private String mStatus;
    private String mSource;
    private String mDate;
    private String mSubject;
    private String mDescription;
    private String mAdditionalData;
    private String mOwner;
    private String mType;
    private String mImage;
    private Double mLatitude;
    private Double mLongitude;
    private String mErrorMessage;
    private List<JournalEntry> mJournal = new ArrayList<>();

    public Issue() {
    }

    /**
     * Reads the fields in the order writeToParcel wrote them. Swapping two string reads would
     * silently put one value into the wrong field, and reading the coordinates out of step would
     * treat value bytes as marker bytes.
     */
    protected Issue(Parcel in) {
        mId = in.readString();
        mStatus = in.readString();
        mSource = in.readString();
        mDate = in.readString();
        mSubject = in.readString();
        mDescription = in.readString();
        mAdditionalData = in.readString();
        mOwner = in.readString();
        mType = in.readString();
        mImage = in.readString();
        mLatitude = readDouble(in);
        mLongitude = readDouble(in);
        mErrorMessage = in.readString();
        // readTypedList fills an existing list rather than creating one, so a fresh list is made
        // first.
        mJournal = new ArrayList<>();
        in.readTypedList(mJournal, JournalEntry.CREATOR);
    }

    /**
     * Used by the Android framework, and by readTypedList in IssueCollection, to rebuild issues
     * from a Parcel.
     */
    public static final Creator<Issue> CREATOR = new Creator<Issue>() {
        @Override
        public Issue createFromParcel(Parcel in) {
            return new Issue(in);
        }

        @Override
        public Issue[] newArray(int size) {
            return new Issue[size];
        }
    };

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mStatus);
        dest.writeString(mSource);
        dest.writeString(mDate);
        dest.writeString(mSubject);
        dest.writeString(mDescription);
        dest.writeString(mAdditionalData);
        dest.writeString(mOwner);
        dest.writeString(mType);
        dest.writeString(mImage);
        // Coordinates go through writeDouble because Parcel.writeDouble takes a primitive, and
        // unboxing a null Double would throw NullPointerException.
        writeDouble(dest, mLatitude);
        writeDouble(dest, mLongitude);
        dest.writeString(mErrorMessage);
        // writeTypedList writes the list size and then each entry through
        // JournalEntry.writeToParcel, which the constructor reads back with JournalEntry.CREATOR.
        dest.writeTypedList(mJournal);
    }

    // Las coordenadas pueden ser null: se escribe una marca antes del valor
    private static void writeDouble(Parcel dest, Double value) {
        // For a null latitude only the marker byte 0 is written. For 41.5 the marker byte 1 is
        // written and then the double 41.5, so readDouble can tell the two cases apart from the
        // marker alone.
        if (value == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeDouble(value);
        }
    }

    /**
     * Mirrors writeDouble: a 0 marker means null and no double follows; any other marker means the
     * next value is the double.
     */
    private static Double readDouble(Parcel in) {
        return in.readByte() == 0 ? null : in.readDouble();
    }

    /**
     * @return true si la incidencia tiene latitud y longitud
     */
    public boolean hasCoordinates() {
        // True only when both coordinates are set; a single coordinate counts as none.
        return mLatitude != null && mLongitude != null;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        this.mStatus = status;
    }

    public void setSource(String source) {
        this.mSource = source;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getSubject() {
        return mSubject;
    }

    public void setSubject(String subject) {
        this.mSubject = subject;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getAdditionalData() {
        return mAdditionalData;
    }

    public void setAdditionalData(String additionalData) {
        this.mAdditionalData = additionalData;
    }

    public String getOwner() {
        return mOwner;
    }

    public void setOwner(String owner) {
        this.mOwner = owner;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        this.mType = type;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        this.mLatitude = latitude;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        this.mLongitude = longitude;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.mErrorMessage = errorMessage;
    }

    /**
     * A null list is stored as an empty list, so writeToParcel always has a list to write.
     */
    public void setJournal(List<JournalEntry> journal) {
        this.mJournal = journal != null ? journal : new ArrayList<JournalEntry>();
    }

    @Override
    public String toString() {
        // Shows the journal as a count of entries, not their contents.
        return "Issue{" +
                "mId='" + mId + '\'' +
                ", mStatus='" + mStatus + '\'' +
                ", mSource='" + mSource + '\'' +
                ", mDate='" + mDate + '\'' +
                ", mSubject='" + mSubject + '\'' +
                ", mDescription='" + mDescription + '\'' +
                ", mAdditionalData='" + mAdditionalData + '\'' +
                ", mOwner='" + mOwner + '\'' +
                ", mType='" + mType + '\'' +
                ", mImage='" + mImage + '\'' +
                ", mLatitude=" + mLatitude +
                ", mLongitude=" + mLongitude +
                ", mErrorMessage='" + mErrorMessage + '\'' +
                ", mJournal=" + (mJournal != null ? mJournal.size() : 0) + " entries" +
                '}';
    }
}
