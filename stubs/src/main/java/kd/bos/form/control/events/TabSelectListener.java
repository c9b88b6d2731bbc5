package kd.bos.form.control.events;

/**
 * Host platform stand-in: hears that a tab page was selected.
 */
public interface TabSelectListener {

    void tabSelected(TabSelectEvent evt);
}
