/*
 * Checks and saves an approval bill together with the offer it carries. canSaveOfferBill takes the
 * delete flag and bill status from the stored bill when one exists, so edits made on the page
 * cannot unlock a bill whose stored state forbids saving. It takes the template from the page's
 * bill, so a newly chosen disabled template is caught. saveOfferBill writes the bill, then the
 * offer, then the edit record in one transaction; any exception rolls back all three and returns
 * false.
 */
package kd.tsc.tso.business.domain.offer.service.btnservice.save;

import java.util.List;

import org.apache.commons.lang3.tuple.Pair;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.helper.OfferBillServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSaveMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.util.OfferUtils;

/**
 * Saving an offer approval bill (tso_somk_offerapproveinfo) together with its offer.
 */
public class OfferBillSaveService {

    private static final Log logger = LogFactory.getLog(OfferBillSaveService.class);

    private OfferBillSaveService() {
    }

    private static class Instance {
        private static final OfferBillSaveService INSTANCE = new OfferBillSaveService();
    }

    public static OfferBillSaveService getInstance() {
        return Instance.INSTANCE;
    }

    /** (true, null) when the bill may be saved, else (false, the reason); state is read from the stored bill. */
    public Pair<Boolean, String> canSaveOfferBill(DynamicObject bill) {
        DynamicObject stored = OfferBillServiceHelper.getInstance().queryOne(bill.getPkValue());
        // A bill never saved has no stored row and is judged by its own fields.
        DynamicObject state = stored == null ? bill : stored;
        if (state.getBoolean("deletestatus")) {
            return Pair.of(Boolean.FALSE, OfferDeleteMultiLangConstants.dataHasDelete());
        }
        String billStatus = state.getString("billstatus");
        // Only bills still TEMPORARY or WAIT_RESUBMIT may be saved. For example, a SUBMITTED bill
        // is refused even if the page shows an older status.
        if (!HRStringUtils.equals(OfferAuditStatus.TEMPORARY.getCode(), billStatus)
                && !HRStringUtils.equals(OfferAuditStatus.WAIT_RESUBMIT.getCode(), billStatus)) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.statusErrorForBill());
        }
        // This is read from the page's bill, not the stored one, so the template the user just
        // picked is the one checked.
        DynamicObject template = bill.getDynamicObject("template");
        if (template != null && OfferUtils.checkHasProperty(template, "enable") && "0".equals(template.getString("enable"))) {
            return Pair.of(Boolean.FALSE, OfferSaveMultiLangConstants.offerLetterTemplateIsDisenableError());
        }
        return Pair.of(Boolean.TRUE, null);
    }

    /**
     * Saves bill and offer in one transaction and records the edit, naming the changed key fields
     * when the list has any. False after a rollback.
     */
    public boolean saveOfferBill(DynamicObject bill, DynamicObject offer, List<String> keyWordList) {
        try (TXHandle tx = TX.required()) {
            try {
                OfferUtils.updateModifyInfo(bill);
                OfferBillServiceHelper.getInstance().saveOne(bill);
                OfferUtils.updateModifyInfo(offer);
                OfferServiceHelper.getInstance().saveOne(offer);
                // keyWordList is passed through unchanged, so an empty list still produces an edit
                // record.
                OfferGenOpRecordService.getInstance().genEditOfferBillOpRecord(offer,
                        ResManager.loadKDString("保存", "OfferBillSaveService_0", "tsc-tso-business"), keyWordList);
            } catch (Exception e) {
                // Marking the rollback undoes both saveOne calls, so the bill and the offer never
                // end up saved apart from each other.
                tx.markRollback();
                logger.error("【saveOfferBill】error:", e);
                return false;
            }
        }
        return true;
    }
}
