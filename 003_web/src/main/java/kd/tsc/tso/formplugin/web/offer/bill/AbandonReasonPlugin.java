/*
 * Collects an abandonment description in a dialog and returns it to the parent page. Before save,
 * an optional second validator named by the "secondValidatorClass" parameter runs. After save, a
 * confirmation opens with the caller's "confirmTipMultiLang" text or a default. When the box
 * closes, the abandon permission is checked against the caller-supplied form id and the current
 * org, and the description is returned and the dialog closed only if that check passes and the
 * answer is Yes.
 */
package kd.tsc.tso.formplugin.web.offer.bill;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tsc.tso.business.domain.moka.offer.validator.OfferSecondValidatorFactory;
import kd.tsc.tso.business.domain.moka.offer.validator.SecondValidatorInterface;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferAbandonMultiLangConstants;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

import org.apache.commons.lang3.StringUtils;

/**
 * 处理废弃值传递的动态表单插件
 */
public class AbandonReasonPlugin extends HRDynamicFormBasePlugin {

    /**
     * Model key of the description that is returned to the parent.
     */
    private static String KEY_ABANDON_DESC = "abandondesc";

    /**
     * Button key registered for clicks in registerListener.
     */
    private static String KEY_BTN_OK = "btn_ok";

    /**
     * 进行二次校验，校验可中断后续操作
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        Object secondValidatorClass = formShowParameter.getCustomParam("secondValidatorClass");
        // Appending "" turns a missing parameter into the text "null" before the factory lookup;
        // when the factory gives back null, the save goes on without an extra check.
        SecondValidatorInterface secondValidatorInterface = OfferSecondValidatorFactory.getSecondValidatorInterface(secondValidatorClass + "");
        if (secondValidatorInterface != null) {
            secondValidatorInterface.doValidator(this.getView(), args, "save");
        }
    }

    /**
     * 保存后提醒用户，是否进行废弃
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);
        // The save result is not consulted here, so any save operation opens the confirmation.
        if (StringUtils.equals(afterDoOperationEventArgs.getOperateKey(), "save")) {
            // 选择的二次提醒
            Object tipMsg = this.getView().getFormShowParameter().getCustomParam("confirmTipMultiLang");
            // Text supplied by the caller wins; otherwise the default abandon-change text is
            // shown.
            tipMsg = tipMsg != null ? tipMsg : OfferAbandonMultiLangConstants.abandonChangeBillConfirmBox();
            this.getView().showConfirm(tipMsg.toString(), MessageBoxOptions.OKCancel,
                new ConfirmCallBackListener("abandonBillConfirm", this));
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[] {KEY_BTN_OK});
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent messageBoxClosedEvent) {
        super.confirmCallBack(messageBoxClosedEvent);
        String callBackId = messageBoxClosedEvent.getCallBackId();
        // 确认废弃，将值传递给父页面。
        if ("abandonBillConfirm".equals(callBackId)) {
            // 点按钮后进行权限校验
            if (!verifyHasPerm()) {
                return;
            }
            // The answer is read only after the permission check, so closing with Cancel still
            // shows the no-permission tip to a user who lacks it.
            MessageBoxResult result = messageBoxClosedEvent.getResult();
            if (result == MessageBoxResult.Yes) {
                // The parent receives only the description value, not the whole form data.
                this.getView().returnDataToParent(this.getModel().getValue(KEY_ABANDON_DESC));
                this.getView().close();
            }
        }
    }

    /**
     * 进行权限校验
     */
    private boolean verifyHasPerm() {
        // The caller must pass "formId"; calling toString on a missing value throws.
        String formId = this.getView().getFormShowParameter().getCustomParam("formId").toString();
        // Checks the bar_abandon permission on the given form for the org in the current request
        // context.
        if (!OfferPermService.getInstance().verifyHasPerm("bar_abandon", formId, TSCRequestContext.getOrgId())) {
            String msg = "";
            // The form id only chooses the message: tso_changeletterbill gets the offer-letter
            // validity text, and every other id gets the offer application text.
            if ("tso_changeletterbill".equals(formId)) {
                msg = ResManager.loadKDString("无“Offer Letter有效期”的“废弃”权限，请联系管理员。",
                    "OfferBtnAbandonPlugin_0", "tsc-tso-formplugin", new Object[0]);
            } else {
                msg = ResManager.loadKDString("无“Offer 申请单”的“废弃”权限，请联系管理员。", "OfferBillBtnAbandonPlugin_11",
                    "tsc-tso-formplugin", new Object[0]);
            }
            this.getView().showTipNotification(msg);
            return false;
        }
        return true;
    }

}
