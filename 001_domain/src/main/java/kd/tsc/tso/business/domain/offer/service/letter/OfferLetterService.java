/*
 * Handles the candidate's reply to an offer letter. acceptOffer moves a letter awaiting reply to
 * accepted and puts its offer into pre-onboarding. It then writes an acceptance operation record
 * through OfferGenOpRecordService and calls sendAcceptOfferMessage, all inside one transaction.
 * noticeSendUser separately builds a text message for the offer's applicant and hands it to the
 * message producer.
 */
package kd.tsc.tso.business.domain.offer.service.letter;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.oprecord.OfferGenOpRecordService;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.mq.producer.ProducerExecution;

/**
 * Actions on offer letters.
 */
public class OfferLetterService {

    private static final Log logger = LogFactory.getLog(OfferLetterService.class);

    /**
     * Resource project under which ResManager looks up the texts below.
     */
    private static final String PROJECT = "tsc-tso-business";

    public enum Singleton {
        INSTANCE;

        private final OfferLetterService instance = new OfferLetterService();

        public OfferLetterService getInstance() {
            return instance;
        }
    }

    /**
     * The candidate accepts the letter: only a letter awaiting a reply, else false. The letter
     * becomes accepted, the offer waits for onboarding, the acceptance is recorded and the
     * application file told. False after a rollback.
     */
    public boolean acceptOffer(Long letterId) {
        DynamicObject letter = OfferLetterServiceHelper.getInstance().loadSingle(letterId);
        // Checked before the transaction opens: a missing letter, or one already accepted or
        // otherwise replied, returns false and changes nothing.
        if (letter == null || OfferStatusUtil.getLetterReplyStatus(letter) != OfferLetterReplyStatus.PRE_REPLY) {
            return false;
        }
        // Joins the caller's transaction or starts one. Closing the handle at the end of the block
        // commits, unless a rollback was marked.
        try (TXHandle tx = TX.required()) {
            try {
                letter.set("replystatus", OfferLetterReplyStatus.ALR_ACCEPT.getCode());
                letter.set("replytime", new Date());
                OfferUtils.updateModifyInfo(letter);
                OfferLetterServiceHelper.getInstance().updateOne(letter);

                // The offer is loaded again by the letter's offer id, so the update works on its
                // stored state. A missing offer throws inside the try and ends in rollback.
                DynamicObject offer = OfferServiceHelper.getInstance().queryOne(letter.getLong("offer.id"));
                offer.set("inductionstatus", InductionStatus.PRE_INDUCTION.getCode());
                OfferUtils.updateModifyInfo(offer);
                OfferServiceHelper.getInstance().updateOne(offer);

                // The record, and the change message after it, run inside the try. A failure in
                // either therefore also rolls back the letter and offer updates already made.
                OfferGenOpRecordService.getInstance().genAcceptOfferOpRecord(offer,
                        ResManager.loadKDString("接受", "OfferLetterService_0", PROJECT));
                sendAcceptOfferMessage(letter);
            } catch (Exception e) {
                // Marks the handle so that closing it rolls back. The method then returns false
                // from within the block, and the handle still closes.
                tx.markRollback();
                logger.error("【acceptOffer】error:", e);
                return false;
            }
        }
        return true;
    }

    /**
     * Tells the HR user behind the offer (its applicant) that the candidate replied: "1" accepted,
     * otherwise refused. The message goes out through the message producer.
     */
    public void noticeSendUser(Long letterId, String replyResult) {
        DynamicObject letter = OfferLetterServiceHelper.getInstance().loadSingle(letterId);
        DynamicObject offer = OfferServiceHelper.getInstance().queryOne(letter.getLong("offer.id"));
        DynamicObject applicant = offer.getDynamicObject("applicant");
        // An offer with no applicant has nobody to tell, so no message is sent.
        if (applicant == null) {
            return;
        }
        // Only "1" picks the accepted text; every other value picks the refused one. The %s is
        // filled with the offer's candidate name.
        String text = HRStringUtils.equals("1", replyResult)
                ? ResManager.loadKDString("候选人%s已接受Offer Letter。", "OfferLetterService_1", PROJECT)
                : ResManager.loadKDString("候选人%s已拒绝Offer Letter。", "OfferLetterService_2", PROJECT);
        Map<String, Object> message = new HashMap<>(8);
        message.put("receiver", applicant.getLong("id"));
        message.put("offerId", offer.getLong("id"));
        message.put("letterId", letterId);
        message.put("content", String.format(text, offer.getString("candidatename")));
        ProducerExecution.handleExecution("message", message);
    }

    /** Tells the candidate's application file that the letter was accepted. */
    public void sendAcceptOfferMessage(DynamicObject offerLetter) {
        // A batch of one model: the letter's application file id, the accepted reply code and the
        // letter's offer id.
        OfferChangeProducer.sendOfferChangeBatch(Collections.singletonList(new OfferChangeModel(
                offerLetter.getLong("appfile.id"), OfferLetterReplyStatus.ALR_ACCEPT.getCode(), offerLetter.getLong("offer.id"))));
    }
}
