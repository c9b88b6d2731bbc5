package kd.bos.form.events;

/**
 * Host platform stand-in: before a form closes; a plug-in may cancel it.
 */
public class BeforeClosedEvent {

    private boolean cancel;
    private boolean checkDataChange = true;
    private boolean skipNoField;

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public boolean isCheckDataChange() {
        return checkDataChange;
    }

    public void setCheckDataChange(boolean checkDataChange) {
        this.checkDataChange = checkDataChange;
    }

    public void setSkipNoField(boolean skipNoField) {
        this.skipNoField = skipNoField;
    }
}
