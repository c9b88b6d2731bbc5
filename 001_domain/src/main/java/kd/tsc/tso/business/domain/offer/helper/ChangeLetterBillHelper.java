/*
 * Loads change bills through a shared singleton bound to tso_changeletterbill and drives their
 * temporary save and submit. Save and submit first check that the bill is not deleted and still
 * has its change record. They copy the new validity and reason from the edit view into that record
 * and stamp modifier and time. Then they write the record, the bill and, on submit, the offer in
 * one transaction. Submitting without approval also puts the change on the letter at once through
 * takeEffect; otherwise only the statuses change.
 */
package kd.tsc.tso.business.domain.offer.helper;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.validate.ValidateResult;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferDeleteMultiLangConstants;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * Data access to offer letter validity change bills (tso_changeletterbill) and their save and submit.
 */
public class ChangeLetterBillHelper extends HRBaseServiceHelper {

    /**
     * Built eagerly. The constructor is private, so every caller shares this one instance.
     */
    private static final ChangeLetterBillHelper INSTANCE = new ChangeLetterBillHelper();

    private ChangeLetterBillHelper() {
        super("tso_changeletterbill");
    }

    public static ChangeLetterBillHelper getInstance() {
        return INSTANCE;
    }

    /** The bill whose number is the offer's letter approval number, or null. */
    public DynamicObject queryOneByAuditNo(String auditNo) {
        return queryOne(new QFilter("billno", "=", auditNo).toArray());
    }

    /** Ends the running workflow of each bill. */
    public void cancelWorkFlow(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            // Each bill's workflow is addressed by the bill's primary key as a string.
            WorkflowServiceHelper.abandon(String.valueOf(bill.getPkValue()));
        }
    }

    /** Temporary save: the change values of the edit view go into the bill's change record. */
    public OperationResult saveChangeLetterBill(IFormView changeEditView, DynamicObject dbBill) {
        // A failed check returns before anything is copied or written. The caller gets the error
        // list and the stored data stays as it was.
        OperationResult result = verifyBill(dbBill);
        if (!result.isSuccess()) {
            return result;
        }
        DynamicObject record = dbBill.getDynamicObject("changelettervalid");
        copyChangeValues(changeEditView.getModel(), record);
        dbBill.set("billstatus", OfferAuditStatus.TEMPORARY.getCode());
        setModifyInfo(dbBill);
        // Record and bill are written together. A failure in either marks the transaction for
        // rollback and is rethrown, so neither is saved alone.
        try (TXHandle tx = TX.required()) {
            try {
                new HRBaseServiceHelper("tso_changelettervalid").updateOne(record);
                updateOne(dbBill);
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        return result;
    }

    /**
     * Submit or resubmit. With readEditView the change values are taken from the edit view first. Without
     * approval the new validity takes effect on the letter at once; otherwise it waits for the workflow.
     */
    public OperationResult submitChangeLetterBill(IFormView changeEditView, DynamicObject dbBill, boolean readEditView,
            boolean withoutApproval) {
        OperationResult result = verifyBill(dbBill);
        if (!result.isSuccess()) {
            return result;
        }
        DynamicObject record = dbBill.getDynamicObject("changelettervalid");
        // Without readEditView, the values already on the record are submitted as they are, and
        // the edit view is not read.
        if (readEditView) {
            copyChangeValues(changeEditView.getModel(), record);
        }
        String status = OfferAuditStatus.SUBMITTED.getCode();
        dbBill.set("billstatus", status);
        setModifyInfo(dbBill);
        // Loaded before the transaction. If the offer is missing, the bill is still submitted but
        // no offer status changes.
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(dbBill.getLong("offer.id"));
        try (TXHandle tx = TX.required()) {
            try {
                // Runs inside the same required transaction, so a failing letter update is
                // rethrown and rolls back the record and bill as well.
                if (withoutApproval) {
                    takeEffect(record);
                }
                new HRBaseServiceHelper("tso_changelettervalid").updateOne(record);
                updateOne(dbBill);
                if (offer != null) {
                    // The offer gets the same SUBMITTED code as the bill.
                    offer.set("letterauditstatus", status);
                    OfferServiceHelper.getInstance().updateOne(offer);
                }
            } catch (RuntimeException e) {
                tx.markRollback();
                throw e;
            }
        }
        return result;
    }

    /** The new validity (and reply date, when given) of the change record goes onto its letter. */
    public void takeEffect(DynamicObject record) {
        // The letter's result is used without a null check, so it must exist.
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(record.getLong("offerletter.id"));
        letter.set("validtime", record.getDate("newvalidtime"));
        // A null new reply date keeps the letter's current one, while the validity is always
        // replaced.
        if (record.getDate("newlastreplytime") != null) {
            letter.set("lastreplytime", record.getDate("newlastreplytime"));
        }
        // Only an INVALID letter becomes TAKE_EFFECT. A letter in any other data status keeps that
        // status.
        if (OfferLetterDataStatus.INVALID.getCode() == letter.getLong("datastatus.id")) {
            letter.set("datastatus", OfferLetterDataStatus.TAKE_EFFECT.getCode());
        }
        letter.set("modifytime", new Date());
        OfferLetterServiceHelper.getInstance().updateOne(letter);
    }

    private static OperationResult verifyBill(DynamicObject dbBill) {
        OperationResult result = new OperationResult();
        // A deleted bill and a bill without its change record both give the same single error,
        // with success set to false.
        if (dbBill.getBoolean("deletestatus") || dbBill.getDynamicObject("changelettervalid") == null) {
            ValidateResult error = new ValidateResult();
            error.getAllErrorInfo().add(new OperateErrorInfo(OfferDeleteMultiLangConstants.noLetterChangeBill()));
            result.getValidateResult().getValidateErrors().add(error);
            result.setSuccess(false);
        }
        return result;
    }

    private static void copyChangeValues(IDataModel model, DynamicObject record) {
        // The picked date passes through DateUtils.addTimeForDate before it is stored. The reason
        // is stored as its text, or null when it is not set.
        record.set("newvalidtime", DateUtils.addTimeForDate((Date) model.getValue("newvalidtime")));
        Object reason = model.getValue("changereason");
        record.set("changereason", reason == null ? null : reason.toString());
        setModifyInfo(record);
    }

    private static void setModifyInfo(DynamicObject obj) {
        // Takes the current request's user, so the modifier is whoever runs the save or submit.
        obj.set("modifier", RequestContext.get().getCurrUserId());
        obj.set("modifytime", new Date());
    }
}
