package kd.hr.hbp.formplugin.web.util.newhismodel;

import kd.bos.form.IFormView;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadListener;

/**
 * Host platform stand-in: registers a plug-in as the upload listener of a form's attachment
 * panels; the stand-in has no uploads, so the panels are only marked.
 */
public class HisAttachmentTool {

    public static void registerAttachments(IFormView view, UploadListener listener) {
        view.getControl("attachmentpanelap").getState().put("uploadListener", listener.getClass().getSimpleName());
    }
}
