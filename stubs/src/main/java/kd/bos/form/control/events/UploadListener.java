package kd.bos.form.control.events;

/**
 * Host platform stand-in: hears uploads to an attachment panel; the stand-in has none.
 */
public interface UploadListener {
}
