package kd.tsc.tso.business.domain.offer.helper;

import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to offer letters (tso_offerletter).
 */
public class OfferLetterServiceHelper extends HRBaseServiceHelper {

    private static final OfferLetterServiceHelper INSTANCE = new OfferLetterServiceHelper();

    private OfferLetterServiceHelper() {
        super("tso_offerletter");
    }

    public static OfferLetterServiceHelper getInstance() {
        return INSTANCE;
    }

    /** Whole days from today to the valid time: above 0 days left, 0 the last day, below 0 expired. */
    public long checkValidDay(Date validTime) {
        LocalDate validDay = validTime.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
        return ChronoUnit.DAYS.between(LocalDate.now(), validDay);
    }

    /** The file name, with its extension, of the letter's first attachment; empty when it has none. */
    public String getLetterAttachNameWithExt(long letterId) {
        List<Map<String, Object>> attachments = AttachmentServiceHelper.getAttachments("tso_offerletter", letterId,
                "attachmentpanel_offerletter");
        if (attachments.isEmpty()) {
            return "";
        }
        String name = String.valueOf(attachments.get(0).get("name"));
        String url = String.valueOf(attachments.get(0).get("url"));
        int dot = url.lastIndexOf('.');
        return name.contains(".") || dot < 0 ? name : name + url.substring(dot);
    }
}
