package kd.tsc.tso.business.domain.offer.helper;

import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;

/**
 * The generated attachments of offer letters (tso_offerletter, panel attachmentpanel_offerletter).
 */
public class OfferAttachmentHelper {

    private static final OfferAttachmentHelper INSTANCE = new OfferAttachmentHelper();

    private OfferAttachmentHelper() {
    }

    public static OfferAttachmentHelper getInstance() {
        return INSTANCE;
    }

    /** Removes the letter's previously generated attachments, if any. */
    public void deleteOldDataIfExist(Long letterId) {
        for (Map<String, Object> attachment : AttachmentServiceHelper.getAttachments("tso_offerletter", letterId,
                "attachmentpanel_offerletter")) {
            AttachmentServiceHelper.remove("tso_offerletter", letterId, attachment.get("id"));
        }
    }
}
