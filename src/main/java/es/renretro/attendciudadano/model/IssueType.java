package es.renretro.attendciudadano.model;

/**
 * Tipo (tipología) de incidencia
 */
public class IssueType {

    private String mId;
    private String mDescription;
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

    public String getSelect() {
        return mSelect;
    }

    public void setSelect(String select) {
        this.mSelect = select;
    }

    public String getLevel() {
        return mLevel;
    }

    public void setLevel(String level) {
        this.mLevel = level;
    }

    public String getParentId() {
        return mParentId;
    }

    public void setParentId(String parentId) {
        this.mParentId = parentId;
    }

    public String getHasChild() {
        return mHasChild;
    }

    public void setHasChild(String hasChild) {
        this.mHasChild = hasChild;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        this.mIcon = icon;
    }

    /**
     * La descripción, tal como se muestra en el selector de tipos
     */
    @Override
    public String toString() {
        return mDescription;
    }
}
