package kd.bos.form;

/**
 * Host platform stand-in: where a form is shown.
 */
public enum ShowType {

    InContainer,
    MainNewTabPage,
    Modal,
    NonModal
}
