package kd.tsc.tso.business.domain.offer.service.btnservice.submit.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.common.util.HRDynamicObjectUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferStatus;

/**
 * Builds the approval bill of an offer being submitted, and undoes a failed submit.
 */
public class OfferBaseSubmitHelper {

    private static final String BILL_ENTITY = "tso_somk_offerapproveinfo";

    private static final OfferBaseSubmitHelper INSTANCE = new OfferBaseSubmitHelper();

    private OfferBaseSubmitHelper() {
    }

    public static OfferBaseSubmitHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A new, unsaved approval bill of the offer: the offer's same-named fields, a new bill number, the apply
     * content and one entry row for the offer, all temporary.
     */
    public DynamicObject updateOfferApprove(DynamicObject offer, String applyContent) {
        DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL_ENTITY);
        HRDynamicObjectUtils.copy(offer, bill);
        // the supervisors become rows of the bill's own
        bill.set("supervisor", null);
        for (DynamicObject supervisor : offer.getDynamicObjectCollection("supervisor")) {
            bill.getDynamicObjectCollection("supervisor").addNew().set("fbasedataid", supervisor.get("fbasedataid"));
        }
        bill.set("billno", CodeRuleServiceHelper.getNumber(BILL_ENTITY, bill, null));
        bill.set("billstatus", OfferAuditStatus.TEMPORARY.getCode());
        bill.set("applycontent", applyContent);
        bill.set("deletestatus", Boolean.FALSE);
        bill.set("creator", RequestContext.get().getCurrUserId());
        bill.set("createtime", new Date());
        bill.set("modifier", RequestContext.get().getCurrUserId());
        bill.set("modifytime", new Date());
        DynamicObject entry = bill.getDynamicObjectCollection("entryentity").addNew();
        entry.set("offer", offer.getLong("id"));
        entry.set("offerauditstatus", OfferAuditStatus.TEMPORARY.getCode());
        return bill;
    }

    /**
     * After a failed submit: the offer's status, approval status and approval number go back to what is stored
     * (a never stored offer to "pending application" with none), and the disabled bill built for it is marked deleted.
     */
    public void rollbackWhenFail(DynamicObject offer) {
        long offerId = offer.getLong("id");
        DynamicObject stored = offerId == 0 ? null : OfferServiceHelper.getInstance().queryOne(offerId);
        offer.set("status", stored == null ? OfferStatus.PRE_APPLY.getCode() : stored.get("status"));
        offer.set("billstatus", stored == null ? "" : stored.getString("billstatus"));
        offer.set("offerauditno", stored == null ? "" : stored.getString("offerauditno"));
        QFilter filter = new QFilter("enable", "=", "0").and("deletestatus", "=", Boolean.FALSE);
        for (DynamicObject bill : OfferBillServiceHelper.getInstance().loadDynamicObjectArray(filter.toArray())) {
            DynamicObject billOffer = OfferBillServiceHelper.getInstance().getOfferByBillDt(bill);
            if (billOffer != null && billOffer.getLong("id") == offerId) {
                bill.set("deletestatus", Boolean.TRUE);
                OfferBillServiceHelper.getInstance().updateOne(bill);
            }
        }
    }
}
