package BrivoLor;

/** The undo action of a defining panel. **/
public class UndoAction {
}
