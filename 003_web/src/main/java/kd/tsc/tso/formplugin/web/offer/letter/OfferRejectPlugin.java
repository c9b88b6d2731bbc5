/*
 * Handles the dialog in which a candidate refuses an offer letter. beforeDoOperation cancels an
 * operation while no reject reason is chosen. afterDoOperation acts only on a successful ok: it
 * records the refusal as a reply on the letter's offer, notifies the sending user and refreshes
 * the parent letter page. The letter id is read from the custom parameter letterid, so the dialog
 * must be opened with it. Both handlers call their super versions first, so the base plug-in's
 * handling runs before this one's.
 */
package kd.tsc.tso.formplugin.web.offer.letter;

import java.util.Collections;
import java.util.Date;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.FormOperate;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.oprecord.OfferLetterReplaceReplyBO;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.replacereply.OfferReplaceReplyService;
import kd.tsc.tso.business.domain.offer.service.letter.OfferLetterService;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * Description:
 * 候选人婉拒Offer Letter (tso_offerreject, cp letterid): the reject reason and its description; OK refuses the
 * letter, tells the HR user and refreshes the letter page.
 */
public class OfferRejectPlugin extends AbstractOfferDynamicFramePlugin {

    /**
     * Key of the reject reason field. beforeDoOperation requires it, and its chosen object is
     * passed on as the reply's reject reason.
     */
    private static final String REJECT_REASON = "rejectreason";
    /**
     * Key of the free-text description. It is copied into the reply as it stands, even when empty.
     */
    private static final String OTHER_REASON_DESC = "otherreasondesc";
    /**
     * Key of the OK button, registered for click events in registerListener.
     */
    private static final String BTN_OK = "btn_ok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(BTN_OK);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Checked for every operation of the dialog, not only ok, so while the reason is empty any
        // operation is cancelled.
        if (null == this.getModel().getValue(REJECT_REASON)) {
            this.getView().showTipNotification(ResManager.loadKDString("拒绝原因不能为空。",
                    "OfferRejectPlugin_0", "tsc-tso-formplugin", new Object[0]));
            args.setCancel(true);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        // Leaves on a failed result or on any key other than ok, so a refusal is recorded only
        // after the ok operation succeeded.
        if (!args.getOperationResult().isSuccess() || !HRStringUtils.equals("ok", ((FormOperate) args.getSource()).getOperateKey())) {
            return;
        }
        // The parameter may arrive as a number or as text; toString followed by Long.valueOf
        // accepts both, and a missing parameter throws here.
        Long letterId = Long.valueOf(this.getCustomParam("letterid").toString());
        DynamicObject letter = OfferLetterServiceHelper.getInstance().queryOne(letterId);
        DynamicObject dataEntity = getModel().getDataEntity(true);
        OfferLetterReplaceReplyBO replyBO = new OfferLetterReplaceReplyBO();
        // 2 is the refusal result; the same value goes to noticeSendUser below.
        replyBO.setReplyResult("2");
        replyBO.setRealReplyDate(new Date());
        replyBO.setRejectReason(dataEntity.getDynamicObject(REJECT_REASON));
        replyBO.setOtherReasonDesc(dataEntity.getString(OTHER_REASON_DESC));
        // The reply is applied to the letter's offer, not to the letter. On failure the error is
        // shown and the dialog stays open for another try.
        if (!OfferReplaceReplyService.getInstance().replaceReply(Collections.singletonList(letter.getLong("offer.id")), replyBO)) {
            this.getView().showErrorNotification(ResManager.loadKDString("系统繁忙，请稍后再试。",
                    "OfferRejectPlugin_1", "tsc-tso-formplugin", new Object[0]));
            return;
        }
        // The sending user is notified only after the reply has been stored.
        OfferLetterService.Singleton.INSTANCE.getInstance().noticeSendUser(letterId, "2");
        // The letter page shows the reply at once.
        IFormView letterView = this.getView().getParentView();
        // The refresh is queued on the parent view, and sendFormAction sends the parent's queued
        // actions with this response, so the page updates before the dialog closes.
        letterView.invokeOperation("refresh");
        this.getView().sendFormAction(letterView);
        this.getView().close();
    }
}
