package kd.bos.form.control;

/**
 * Host platform stand-in: an HTML control.
 */
public class Html extends Control {

    public void setConent(String content) {
        getState().put("content", content);
    }
}
