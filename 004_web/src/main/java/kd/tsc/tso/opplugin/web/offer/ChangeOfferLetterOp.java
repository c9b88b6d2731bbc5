/*
 * Runs after each saved letter validity change request is submitted. When letteraudit is 1, it
 * builds a tso_changeletterbill for the letter's offer, saves it, records the bill number on the
 * offer, and sends the bill for approval. For any other value, the new validity is applied at once
 * through ChangeLetterBillHelper.takeEffect. Every request in the operation is handled separately,
 * in the order given.
 */
package kd.tsc.tso.opplugin.web.offer;

import java.text.MessageFormat;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.plugin.args.EndOperationTransactionArgs;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterBillHelper;
import kd.tsc.tso.business.domain.offer.helper.ChangeLetterValidHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;

/**
 * Submit of a letter validity change request (tso_changelettervalid), once the request is saved: with
 * letteraudit 1 its change bill is made and submitted for approval, otherwise the new validity takes effect
 * on the letter at once.
 */
public class ChangeOfferLetterOp extends HRDataBaseOp {

    private static final String BILL_ENTITY = "tso_changeletterbill";

    @Override
    public void endOperationTransaction(EndOperationTransactionArgs e) {
        // The base class runs first, and the per-request work follows.
        super.endOperationTransaction(e);
        ChangeLetterBillHelper billHelper = ChangeLetterBillHelper.getInstance();
        for (DynamicObject dataEntity : e.getDataEntities()) {
            // The request is read back from storage by its primary key, so letteraudit and
            // offerletter come from the saved request.
            DynamicObject record = ChangeLetterValidHelper.getInstance().loadSingle(dataEntity.getPkValue());
            // Every value other than 1 takes the immediate path, and the loop moves on without
            // creating a bill.
            if (record.getInt("letteraudit") != 1) {
                billHelper.takeEffect(record);
                continue;
            }
            DynamicObject letter = record.getDynamicObject("offerletter");
            // The offer is reached through the letter's own offer.id, so the bill and
            // letterauditno belong to the offer the letter was made for.
            DynamicObject offer = OfferServiceHelper.getInstance().loadSingle(letter.getLong("offer.id"));
            DynamicObject bill = BusinessDataServiceHelper.newDynamicObject(BILL_ENTITY);
            bill.set("offer", offer.getPkValue());
            bill.set("offerletter", letter.getPkValue());
            bill.set("changelettervalid", record.getPkValue());
            bill.set("busunit", offer.getLong("busunit.id"));
            // loadKDString receives no arguments, so the {0} placeholder survives and
            // MessageFormat fills it with the candidate's name. For example, a name of Li gives
            // "Offer Letter有效期变更申请单-Li".
            bill.set("applyname", MessageFormat.format(ResManager.loadKDString("Offer Letter有效期变更申请单-{0}",
                    "ChangeOfferLetterOp_0", "tsc-tso-opplugin", new Object[0]), letter.getString("appfile.name")));
            // The number is drawn before saving. This way the saved bill and the offer's
            // letterauditno carry the same billno.
            bill.set("billno", CodeRuleServiceHelper.getNumber(BILL_ENTITY, bill, null));
            // The bill starts in TEMPORARY status, and the submit below moves it on.
            bill.set("billstatus", OfferAuditStatus.TEMPORARY.getCode());
            billHelper.saveOne(bill);
            offer.set("letterauditno", bill.getString("billno"));
            OfferServiceHelper.getInstance().updateOne(offer);
            // The bill is reloaded by primary key, so the submit works on the stored bill rather
            // than the in-memory object built above.
            billHelper.submitChangeLetterBill(null, billHelper.loadSingle(bill.getPkValue()), false, false);
        }
    }
}
