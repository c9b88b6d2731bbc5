package kd.bos.form.field;

import kd.bos.form.control.Control;

/**
 * Host platform stand-in: a decimal field's control.
 */
public class DecimalEdit extends Control {

    public void setMustInput(boolean mustInput) {
        getState().put("mustInput", mustInput);
    }
}
