package kd.tsc.tso.business.domain.attachment;

import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * Reads the attachments of a record's attachment panel.
 */
public class AttachmentService {

    private AttachmentService() {
    }

    /** The attachments of the panel, each with "id", "name", "url" and "size"; never null. */
    public List<Map<String, Object>> getAttachmentList(String formId, long pkId, String attachmentKey) {
        return AttachmentServiceHelper.getAttachments(formId, pkId, attachmentKey);
    }

    public enum Singleton {
        INSTANCE;

        private final AttachmentService instance = new AttachmentService();

        public AttachmentService getInstance() {
            return instance;
        }
    }
}
