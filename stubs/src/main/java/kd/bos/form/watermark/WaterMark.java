package kd.bos.form.watermark;

/**
 * Host platform stand-in: the watermark of a form, a text.
 */
public class WaterMark {

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
