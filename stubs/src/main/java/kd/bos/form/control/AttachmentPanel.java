package kd.bos.form.control;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Host platform stand-in: an attachment panel holding the attachments bound to it.
 */
public class AttachmentPanel extends Control {

    private List<Map<String, Object>> attachments = new ArrayList<>();

    public List<Map<String, Object>> getAttachmentData() {
        return attachments;
    }

    public void bindData(List<Map<String, Object>> data) {
        attachments = new ArrayList<>(data);
        getState().put("attachments", attachments.size());
    }
}
