/*
 * Holds one issue type as seven string fields filled through setters; only the identifier and the
 * description can be read back through this class.
 */
package es.renretro.attendciudadano.model;

/**
 * Tipo (tipología) de incidencia
 */
public class IssueType {

    private String mId;
    private String mDescription;
    /**
     * mSelect, mLevel, mParentId and mHasChild keep the raw strings passed to their setters, with
     * no parsing or checking.
     */
    private String mSelect;
    private String mLevel;
    private String mParentId;
    private String mHasChild;
    private String mIcon;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public void setSelect(String select) {
        this.mSelect = select;
    }

    public void setLevel(String level) {
        this.mLevel = level;
    }

    public void setParentId(String parentId) {
        this.mParentId = parentId;
    }

    public void setHasChild(String hasChild) {
        this.mHasChild = hasChild;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }
}
