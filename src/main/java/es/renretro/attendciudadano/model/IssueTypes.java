/*
 * Keeps issue types in insertion order. getTypes returns that same list, so changes made through
 * it also show up in size and get.
 */
package es.renretro.attendciudadano.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Lista de tipos de incidencia
 */
public class IssueTypes {

    private List<IssueType> mTypes = new ArrayList<>();

    public void add(IssueType type) {
        mTypes.add(type);
    }

    public IssueType get(int position) {
        return mTypes.get(position);
    }

    public List<IssueType> getTypes() {
        return mTypes;
    }

    public int size() {
        return mTypes.size();
    }
}
