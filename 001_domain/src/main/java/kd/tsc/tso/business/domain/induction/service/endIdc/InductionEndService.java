/*
 * Checks and ends onboarding for a batch of onboarding bills. canExecute loads the bills and
 * checks each one for permission on its business unit, its edit lock and its status, gathering
 * passing ids and failure reasons in an OfferVerifyResult. stopInduction then sets each bill, and
 * the offer record linked to it, to the ended status with the given reason inside one transaction.
 * stopInduction repeats none of these checks.
 */
package kd.tsc.tso.business.domain.induction.service.endIdc;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.dto.InductionEndResVo;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tsrbd.common.utils.DateUtils;

/**
 * End of onboarding for onboarding bills: the checks and the ending with its reason.
 */
public class InductionEndService {

    private static final Log logger = LogFactory.getLog(InductionEndService.class);

    private static final String ENTITY = "tso_inductioninfo";

    /** Statuses from which onboarding can be ended: pending, launched, launch failed. */
    private static final List<String> CAN_END_STATUS = Arrays.asList(InductionStatus.PRE_INDUCTION.getCode(),
            InductionStatus.INDUCTION_PROCESS.getCode(), InductionStatus.INDUCTION_EXCEPTION.getCode());

    private final InductionFormHelper inductionHelper = InductionFormHelper.Singleton.INSTANCE.getInstance();

    private InductionEndService() {
    }

    private static class Instance {
        private static final InductionEndService INSTANCE = new InductionEndService();
    }

    public static InductionEndService getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Checks each bill for permission, edit lock and status; a bill fails on the first check it
     * does not pass.
     */
    public OfferVerifyResult canExecute(List<Long> inductionIds) {
        DynamicObject[] inductions = inductionHelper.loadByIds(inductionIds);
        OfferVerifyResult result = new OfferVerifyResult();
        List<Long> passIds = new ArrayList<>(inductions.length);
        // A failing check records one reason and returns from the lambda, which only moves on to
        // the next bill, so the later checks are not run for that bill.
        Arrays.stream(inductions).forEach(induction -> {
            // Permission is checked per bill against its own business unit, so one batch can pass
            // for some units and fail for others.
            if (!OfferPermService.getInstance().verifyHasPerm("endinduction", ENTITY, induction.getLong("busunit.id"))) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_END_ERR_003,
                        ResManager.loadKDString("无“入职集成管理”的“终止入职”操作的功能权限。", "InductionEndService_0",
                                "tsc-tso-business", new Object[0]));
                return;
            }
            String editor = inductionHelper.getOtherEditorName(induction.getLong("id"));
            if (editor != null) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_END_ERR_002,
                        MessageFormat.format(InductionOpMultiLangConstants.offerIsEditingErrEnd(), editor));
                return;
            }
            if (!CAN_END_STATUS.contains(induction.getString("inductionstatus"))) {
                result.recordFailInfoForBase(induction, OfferErrorEnum.INDUCTION_END_ERR_001,
                        ResManager.loadKDString("只能对入职协同状态为待入职/发起成功/发起异常的入职协同单进行终止入职。",
                                "InductionEndService_1", "tsc-tso-business", new Object[0]));
                return;
            }
            passIds.add(induction.getLong("id"));
        });
        result.setPassIds(passIds);
        // The result type comes from the pass count against the loaded count; with 0 of 3 passing
        // it is the all-fail type on which the end reason dialog cancels its operation. An id that
        // matches no stored bill counts in neither number.
        result.setResultType(passIds.size(), inductions.length);
        return result;
    }

    /**
     * Ends onboarding of the bills and of their offers, storing the reason. All in one transaction;
     * on an error it is rolled back and false returned.
     */
    public boolean stopInduction(List<Long> inductionIds, InductionEndResVo reason) {
        DynamicObject[] inductions = inductionHelper.loadByIds(inductionIds);
        HRBaseServiceHelper offerHelper = new HRBaseServiceHelper("tso_somk_offerbase");
        // One transaction covers all bills: a failure on the third of three bills also undoes the
        // saves of the first two.
        try (TXHandle tx = TX.required()) {
            try {
                // The timestamp is taken once, so every bill and offer ended in one call gets the
                // same modify time.
                Date now = DateUtils.nowDateTime();
                for (DynamicObject induction : inductions) {
                    induction.set("inductionstatus", InductionStatus.INDUCTION_END.getCode());
                    induction.set("endidcreasontype", reason.getEndIdcReasonTypeId());
                    induction.set("endidcreason", reason.getEndIdcReasonId());
                    induction.set("breakupreasontext", reason.getEndIdcReason());
                    induction.set("modifytime", now);
                    inductionHelper.saveOne(induction);
                    // A bill made without an offer has offer id 0, and only the bill itself is
                    // ended.
                    long offerId = induction.getLong("offer.id");
                    if (offerId == 0L) {
                        continue;
                    }
                    // The offer gets the ended status and the free-text reason; the reason type
                    // and reason ids are stored only on the bill.
                    DynamicObject offer = offerHelper.queryOne(offerId);
                    offer.set("inductionstatus", InductionStatus.INDUCTION_END.getCode());
                    offer.set("breakupreasontext", reason.getEndIdcReason());
                    offer.set("modifytime", now);
                    offerHelper.updateOne(offer);
                }
            } catch (Exception e) {
                // The transaction is marked for rollback before the handle closes, so nothing of
                // the batch is committed; the error is only logged and reported as false.
                logger.error("InductionEndService stopInduction error", e);
                tx.markRollback();
                return false;
            }
        }
        return true;
    }
}
