/*
 * Enumerates kinds of tree events, from edits and moves to linking, selection and expansion.
 */
package app.ui.tree;

public enum TreeEventType {
    CHANGE,
    NO_MORE_LOAD,
    FILTER,
    UNDO,
    ADD_SUB_ITEM,
    REM_SUB_ITEM,
    MOVE,

    LINK,
    UNLINK,

    SELECTION,

    MERGE,
    SPLIT,

    EXPANDED,

    COLLAPSED
}
