/*
 * Holds the application's configuration values as a plain mutable bean. Each setting is a private
 * field read through a getter (is-prefixed for flags) and replaced through a setter that stores
 * the argument as given, with no validation or notification. No field depends on another, so
 * setters can be called in any order, and any field left unset keeps its Java default. toString
 * writes every field on one line for logging.
 */
package es.renretro.attendciudadano.model;

/**
 * Clase que representa los valores de configuración de la aplicación.
 */
public class Settings {

    /**
     * Social-network link strings. Like every String field here, they stay null until their setter
     * runs, and a null argument is stored as-is.
     */
    private String mFacebookUrl;
    private String mTwitterUrl;
    private String mInstagramUrl;
    private String mYoutubeUrl;
    /**
     * Display and map flags start as false, so a Settings whose flags are never set reports every
     * one of these options as off.
     */
    private boolean mShowSubject;
    private boolean mMapViewMyTickets;
    private boolean mMapViewOthers;
    private boolean mMapViewCouncil;
    /**
     * Free texts for the council description and screen titles; each is null when not configured.
     */
    private String mCouncilDescription;
    private String mAppTitle;
    private String mMyTicketsTitle;
    private String mAllTicketsTitle;
    private boolean mShowDescription;
    private String mContactUrl;
    private String mLegalUrl;
    /**
     * Both registration and notification switches start as false until set.
     */
    private boolean mRegisterEnabled;
    private boolean mNotificationsEnabled;
    private String mPolicyUrl;
    /**
     * Image size starts at 0; setImageSize stores any int unchanged, including zero or negative
     * values.
     */
    private int mImageSize = 0;

    public int getImageSize() {
        return mImageSize;
    }

    /**
     * There is no range check: after setImageSize(-1), getImageSize() returns -1.
     */
    public void setImageSize(int imageSize) {
        this.mImageSize = imageSize;
    }

    public String getPolicyUrl() {
        return mPolicyUrl;
    }

    public void setPolicyUrl(String policyUrl) {
        this.mPolicyUrl = policyUrl;
    }

    public String getContactUrl() {
        return mContactUrl;
    }

    public void setContactUrl(String contactUrl) {
        this.mContactUrl = contactUrl;
    }

    public String getLegalUrl() {
        return mLegalUrl;
    }

    public void setLegalUrl(String legalUrl) {
        this.mLegalUrl = legalUrl;
    }

    public boolean isRegisterEnabled() {
        return mRegisterEnabled;
    }

    public void setRegisterEnabled(boolean registerEnabled) {
        this.mRegisterEnabled = registerEnabled;
    }

    public boolean isNotificationsEnabled() {
        return mNotificationsEnabled;
    }

    public void setNotificationsEnabled(boolean notificationsEnabled) {
        this.mNotificationsEnabled = notificationsEnabled;
    }

    public String getFacebookUrl() {
        return mFacebookUrl;
    }

    public void setFacebookUrl(String facebookUrl) {
        this.mFacebookUrl = facebookUrl;
    }

    public String getTwitterUrl() {
        return mTwitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.mTwitterUrl = twitterUrl;
    }

    public String getInstagramUrl() {
        return mInstagramUrl;
    }

    public void setInstagramUrl(String instagramUrl) {
        this.mInstagramUrl = instagramUrl;
    }

    public String getYoutubeUrl() {
        return mYoutubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.mYoutubeUrl = youtubeUrl;
    }

    public boolean isShowSubject() {
        return mShowSubject;
    }

    public void setShowSubject(boolean showSubject) {
        this.mShowSubject = showSubject;
    }

    public boolean isMapViewMyTickets() {
        return mMapViewMyTickets;
    }

    public void setMapViewMyTickets(boolean mapViewMyTickets) {
        this.mMapViewMyTickets = mapViewMyTickets;
    }

    public boolean isMapViewOthers() {
        return mMapViewOthers;
    }

    public void setMapViewOthers(boolean mapViewOthers) {
        this.mMapViewOthers = mapViewOthers;
    }

    public boolean isMapViewCouncil() {
        return mMapViewCouncil;
    }

    public void setMapViewCouncil(boolean mapViewCouncil) {
        mMapViewCouncil = mapViewCouncil;
    }

    public String getCouncilDescription() {
        return mCouncilDescription;
    }

    public void setCouncilDescription(String councilDescription) {
        mCouncilDescription = councilDescription;
    }

    public String getAppTitle() {
        return mAppTitle;
    }

    public void setAppTitle(String appTitle) {
        mAppTitle = appTitle;
    }

    public String getMyTicketsTitle() {
        return mMyTicketsTitle;
    }

    public void setMyTicketsTitle(String myTicketsTitle) {
        mMyTicketsTitle = myTicketsTitle;
    }

    public String getAllTicketsTitle() {
        return mAllTicketsTitle;
    }

    public void setAllTicketsTitle(String allTicketsTitle) {
        mAllTicketsTitle = allTicketsTitle;
    }

    public boolean isShowDescription() {
        return mShowDescription;
    }

    public void setShowDescription(boolean showDescription) {
        mShowDescription = showDescription;
    }

    @Override
    public String toString() {
        // Builds a single line by String concatenation, so a null field appears as the text null;
        // for example, an unset app title prints as mAppTitle='null'. Fields are listed in a
        // different order from their declarations: quoted strings first, then flags, then the
        // policy URL (unquoted) and the image size.
        return "Settings{" +
                "mFacebookUrl='" + mFacebookUrl + '\'' +
                ", mTwitterUrl='" + mTwitterUrl + '\'' +
                ", mInstagramUrl='" + mInstagramUrl + '\'' +
                ", mYoutubeUrl='" + mYoutubeUrl + '\'' +
                ", mCouncilDescription='" + mCouncilDescription + '\'' +
                ", mAppTitle='" + mAppTitle + '\'' +
                ", mMyTicketsTitle='" + mMyTicketsTitle + '\'' +
                ", mAllTicketsTitle='" + mAllTicketsTitle + '\'' +
                ", mContactUrl='" + mContactUrl + '\'' +
                ", mLegalUrl='" + mLegalUrl + '\'' +
                ", mShowSubject=" + mShowSubject +
                ", mShowDescription=" + mShowDescription +
                ", mMapViewMyTickets=" + mMapViewMyTickets +
                ", mMapViewOthers=" + mMapViewOthers +
                ", mMapViewCouncil=" + mMapViewCouncil +
                ", mRegisterEnabled=" + mRegisterEnabled +
                ", mNotificationsEnabled=" + mNotificationsEnabled +
                ", mPolicyUrl=" + mPolicyUrl +
                ", mImageSize=" + mImageSize +
                '}';
    }
}
