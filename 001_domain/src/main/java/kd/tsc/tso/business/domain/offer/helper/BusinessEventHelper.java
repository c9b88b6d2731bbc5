package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to business event registrations (tso_businessevent).
 */
public class BusinessEventHelper extends HRBaseServiceHelper {

    private static final BusinessEventHelper INSTANCE = new BusinessEventHelper();

    private BusinessEventHelper() {
        super("tso_businessevent");
    }

    public static BusinessEventHelper getInstance() {
        return INSTANCE;
    }

    /** Whether an event is registered for the application file. */
    public boolean isExists(long appFileId) {
        return count("tso_businessevent", new QFilter("id", "=", appFileId).or(new QFilter("busid", "=", appFileId)).toArray()) > 0;
    }
}
