package kd.bos.form;

/**
 * Host platform stand-in: the answer to a message box.
 */
public enum MessageBoxResult {

    Yes,
    No,
    Cancel
}
