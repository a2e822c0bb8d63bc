/*
 * Shared constants; AddIssueActivity compares issue-type ids against ISSUE_ID_EMPTY.
 */
package es.renretro.attendciudadano;

public interface Constants {
    String YES = "Sí";
    String ISSUE_ID_EMPTY = "xxxEmptyxxx";
    int STARTING_PAGE = 1;
    int DEFAULT_MAP_ZOOM = 16;

}
