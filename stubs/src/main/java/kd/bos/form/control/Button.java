package kd.bos.form.control;

/**
 * Host platform stand-in: a button; the form's metadata may bind it to an operation.
 */
public class Button extends Control {
}
