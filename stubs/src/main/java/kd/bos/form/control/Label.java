package kd.bos.form.control;

/**
 * Host platform stand-in: a label.
 */
public class Label extends Control {

    public void setText(String text) {
        getState().put("text", text);
    }
}
