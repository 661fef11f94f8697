package BrivoLor;

/** The redo action of a defining panel. **/
public class RedoAction {
}
