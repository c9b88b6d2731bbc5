package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Host platform stand-in: before a click is handled; a plug-in may cancel it.
 */
public class BeforeClickEvent extends EventObject {

    private boolean cancel;

    public BeforeClickEvent(Object source) {
        super(source);
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }
}
