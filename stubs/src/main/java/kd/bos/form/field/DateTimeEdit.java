package kd.bos.form.field;

/**
 * Host platform stand-in: a date-and-time field's control.
 */
public class DateTimeEdit extends DateEdit {
}
