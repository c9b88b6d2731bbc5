package kd.tsc.tso.business.domain.offer.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to offer application bills (tso_somk_offerapproveinfo).
 */
public class OfferBillServiceHelper extends HRBaseServiceHelper {

    private static final OfferBillServiceHelper INSTANCE = new OfferBillServiceHelper();

    private OfferBillServiceHelper() {
        super("tso_somk_offerapproveinfo");
    }

    public static OfferBillServiceHelper getInstance() {
        return INSTANCE;
    }

    /** The bill whose number is the offer's approval number, or null. */
    public DynamicObject queryOneByAuditNo(String auditNo, String selectProps) {
        return queryOne(selectProps, new QFilter("billno", "=", auditNo).toArray());
    }

    /** The offer of the bill's first entry row, or null. */
    public DynamicObject getOfferByBillDt(DynamicObject bill) {
        DynamicObjectCollection entries = bill.getDynamicObjectCollection("entryentity");
        if (entries.isEmpty()) {
            return null;
        }
        return OfferServiceHelper.getInstance().queryOne(entries.get(0).getLong("offer.id"));
    }

    /** Stores a newly built bill. */
    public void saveOfferBill(DynamicObject bill) {
        saveOne(bill);
    }
}
