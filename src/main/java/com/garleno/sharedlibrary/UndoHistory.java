/*
 * Two stacks of states kept for an owner: changing pushes the state before the change and empties
 * redo. undo and redo each push the caller's current state onto the opposite stack and pop the
 * state to restore.
 */
package com.garleno.sharedlibrary;

import java.util.ArrayList;

/** The earlier and undone states of something edited on the map, for its undo and redo buttons. */
public class UndoHistory<T> {
    private final ArrayList<T> undoStates = new ArrayList<>(), redoStates = new ArrayList<>();

    /** Keeps the state before a change; a new change drops what was undone. */
    public void changing(T current) {
        undoStates.add(current);
        redoStates.clear();
    }

    /** The state to go back to; the current one can be redone. Call only when undo is available. */
    public T undo(T current) {
        redoStates.add(current);
        // Example: after changing(A) with current B, undo(B) returns A and keeps B for redo;
        // redo(A) then returns B.
        return undoStates.remove(undoStates.size() - 1);
    }

    public T redo(T current) {
        undoStates.add(current);
        return redoStates.remove(redoStates.size() - 1);
    }

    public boolean undoAvailable() { return !undoStates.isEmpty(); }
    public boolean redoAvailable() { return !redoStates.isEmpty(); }
    public String formatUndoText() { return StaticApp.getStr(R.string.format_undo, undoStates.size()); }
    public String formatRedoText() { return StaticApp.getStr(R.string.format_redo, redoStates.size()); }
}
