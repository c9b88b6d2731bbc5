package kd.bos.form;

/**
 * Host platform stand-in: the buttons of a message box.
 */
public enum MessageBoxOptions {

    OK,
    OKCancel,
    YesNo
}
