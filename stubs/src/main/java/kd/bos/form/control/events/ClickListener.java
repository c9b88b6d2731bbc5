package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Host platform stand-in: hears clicks on controls; the event's source is the control.
 */
public interface ClickListener {

    default void beforeClick(BeforeClickEvent evt) {
    }

    default void click(EventObject evt) {
    }
}
