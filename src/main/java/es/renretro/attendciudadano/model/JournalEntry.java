/*
 * Holds one journal entry of an issue and passes it through a Parcel, with the two flags written
 * as single bytes (1 or 0) between the strings. The Parcel constructor must read the fields in the
 * order writeToParcel writes them. getDisplayText builds the text shown for the entry from the
 * date and text fields.
 */
package es.renretro.attendciudadano.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Entrada del diario (datos adicionales) de una incidencia
 */
public class JournalEntry implements Parcelable {

    private String mId;
    private String mDate;
    private String mText;
    private boolean mVisible;
    private boolean mClosing;
    private String mImage;

    /**
     * Leaves every field null and both flags false, unlike the text constructor, which makes the
     * entry visible.
     */
    public JournalEntry() {
    }

    /**
     * Entrada que añade el usuario: siempre visible
     *
     * @param text texto de la entrada
     */
    public JournalEntry(String text) {
        // Id, date and image stay null, and closing stays false.
        this.mText = text;
        this.mVisible = true;
    }

    protected JournalEntry(Parcel in) {
        mId = in.readString();
        mDate = in.readString();
        mText = in.readString();
        // Any nonzero byte reads as true; writeToParcel only ever writes 1 or 0.
        mVisible = in.readByte() != 0;
        mClosing = in.readByte() != 0;
        mImage = in.readString();
    }

    public static final Creator<JournalEntry> CREATOR = new Creator<JournalEntry>() {
        @Override
        public JournalEntry createFromParcel(Parcel in) {
            return new JournalEntry(in);
        }

        @Override
        public JournalEntry[] newArray(int size) {
            return new JournalEntry[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mDate);
        dest.writeString(mText);
        dest.writeByte((byte) (mVisible ? 1 : 0));
        dest.writeByte((byte) (mClosing ? 1 : 0));
        dest.writeString(mImage);
    }

    /**
     * @return fecha y texto en dos líneas, o solo el texto si no hay fecha
     */
    public String getDisplayText() {
        // A null text counts as empty, so the result is never null. For date D and text T the
        // result is D, a line break, then T; an empty or null date gives just T.
        String text = mText != null ? mText : "";
        if (mDate == null || mDate.length() == 0) {
            return text;
        }
        return mDate + "\n" + text;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public void setDate(String date) {
        this.mDate = date;
    }

    public String getText() {
        return mText;
    }

    public void setText(String text) {
        this.mText = text;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        this.mVisible = visible;
    }

    public boolean isClosing() {
        return mClosing;
    }

    public void setClosing(boolean closing) {
        this.mClosing = closing;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        this.mImage = image;
    }
}
