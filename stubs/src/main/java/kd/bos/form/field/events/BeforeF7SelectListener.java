package kd.bos.form.field.events;

/**
 * Host platform stand-in: hears before a reference field's selection list opens.
 */
public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent evt);
}
