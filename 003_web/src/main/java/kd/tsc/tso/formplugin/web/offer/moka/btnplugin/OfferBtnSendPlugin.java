/*
 * Handles the send button of the offer list. beforeDoOperation cancels a "send" Donothing
 * operation when more than one offer is selected; afterDoOperation, after a successful "send",
 * checks the selected ids with the send service and hands the result to the base class. When all
 * or part of the selection passes, the notice form for the first passing offer opens in a new main
 * tab, and closing that form refreshes this view through the shared action id.
 */
package kd.tsc.tso.formplugin.web.offer.moka.btnplugin;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.business.domain.offer.service.btnservice.send.OfferBaseSendService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSendMultiLangConstants;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;

public class OfferBtnSendPlugin extends AbstractOfferButtonPlugin {
    private static final Log logger = LogFactory.getLog(OfferBtnSendPlugin.class);
    /**
     * Action id shared by showOfferNoticeForm and closedCallBack, linking the notice form's
     * closing to the refresh.
     */
    private static final String SEND_CLOSE_CALL_BACK = "sendOfferClose";
    private OfferBaseSendService service = OfferBaseSendService.getInstance();

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        // Other action ids are left to the superclass call above.
        if (HRStringUtils.equals(closedCallBackEvent.getActionId(), SEND_CLOSE_CALL_BACK)) {
            getView().invokeOperation("refresh");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        super.beforeDoOperation(beforeDoOperationEventArgs);
        if (!checkIsSendButton(beforeDoOperationEventArgs)) {
            return;
        }
        List<Long> offerIdList = getSelectedOfferIdList();
        // More than one selected offer cancels the send; an empty selection passes this check.
        if (offerIdList.size() > 1) {
            getView().showTipNotification(OfferSendMultiLangConstants.onlyCanSendOneOfferError());
            beforeDoOperationEventArgs.setCancel(true);
            return;
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        // Matches the operate key of the event directly; the selected ids are then checked, and
        // the passing ids feed the success hooks below.
        if ("send".equals(afterDoOperationEventArgs.getOperateKey()) && operationResult.isSuccess()) {
            OfferVerifyResult offerVerifyResult = service.canExecute(getSelectedOfferIdList());
            super.handleVerifyResult(offerVerifyResult);
        }
    }

    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        super.handleverifyresultAllfail(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        this.showOfferNoticeForm(offerVerifyResult.getPassIds());
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        // A partial success opens the notice form just as full success does, using only the ids
        // that passed.
        this.showOfferNoticeForm(offerVerifyResult.getPassIds());
    }

    private void showOfferNoticeForm(List<Long> passOfferIds) {
        FormShowParameter sendOfferNoticeParam = new FormShowParameter();
        sendOfferNoticeParam.setFormId("tso_somk_offernoticeinfo");
        sendOfferNoticeParam.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        // Only the first passing id is used; because multi-selection is cancelled earlier, that id
        // is normally the one selected offer.
        sendOfferNoticeParam.setCustomParam("offerid", passOfferIds.get(0));
        DynamicObject appFile = OfferServiceHelper.getInstance().queryAppFileByOfferId(passOfferIds.get(0));
        if (!HRObjectUtils.isEmpty(appFile)) {
            // The caption is the localized prefix followed by the candidate's name when the
            // candidate file is found; otherwise the form keeps its default caption.
            sendOfferNoticeParam.setCaption(OfferSendMultiLangConstants.adviceCapture() + appFile.getString("name"));
        }
        // The page id joins this page's id, the form id and the offer id, so sending the same
        // offer from the same page always produces the same page id.
        sendOfferNoticeParam.setPageId(this.getView().getPageId() + "tso_somk_offernoticeinfo" + passOfferIds.get(0));

        CloseCallBack closeCallBack = new CloseCallBack(this, SEND_CLOSE_CALL_BACK);
        sendOfferNoticeParam.setCloseCallBack(closeCallBack);
        getView().showForm(sendOfferNoticeParam);
    }

    private boolean checkIsSendButton(BeforeDoOperationEventArgs beforeDoOperationEventArgs) {
        if (!(beforeDoOperationEventArgs.getSource() instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) beforeDoOperationEventArgs.getSource();
        // Both overloads accept only Donothing sources keyed "send"; any other source returns
        // false.
        return HRStringUtils.equals(donothing.getOperateKey(), "send");
    }

    private boolean checkIsSendButton(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        if (!(afterDoOperationEventArgs.getSource() instanceof Donothing)) {
            return false;
        }
        Donothing donothing = (Donothing) afterDoOperationEventArgs.getSource();
        return HRStringUtils.equals(donothing.getOperateKey(), "send");
    }

}
