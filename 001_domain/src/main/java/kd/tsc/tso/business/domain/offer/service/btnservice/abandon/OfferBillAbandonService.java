package kd.tsc.tso.business.domain.offer.service.btnservice.abandon;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.IFormPlugin;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.service.OfferPermService;
import kd.tsc.tso.common.enums.offer.status.OfferAuditStatus;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * Abandoning an offer approval bill or a letter change bill (both carry billstatus).
 */
public class OfferBillAbandonService {

    private OfferBillAbandonService() {
    }

    private static class Instance {
        private static final OfferBillAbandonService INSTANCE = new OfferBillAbandonService();
    }

    public static OfferBillAbandonService getInstance() {
        return Instance.INSTANCE;
    }

    /** Whether the current user may abandon bills of that form in the current organisation. */
    public boolean verifyHasPerm(String formId) {
        return OfferPermService.getInstance().verifyHasPerm("bar_abandon", formId, TSCRequestContext.getOrgId());
    }

    public boolean isAlrAbandon(DynamicObject bill) {
        return HRStringUtils.equals(OfferAuditStatus.ALR_ABANDON.getCode(), bill.getString("billstatus"));
    }

    public boolean isWaitResubmit(DynamicObject bill) {
        return HRStringUtils.equals(OfferAuditStatus.WAIT_RESUBMIT.getCode(), bill.getString("billstatus"));
    }

    /** The modal reason dialog; its close comes back to the plug-in under the form id. */
    public FormShowParameter showAbandonForm(String formId, String title, String confirmTip, IFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setCaption(title);
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setCustomParam("confirmTipMultiLang", confirmTip);
        parameter.setCloseCallBack(new CloseCallBack(plugin, formId));
        return parameter;
    }

    /** Ends the running workflow of each bill. */
    public void cancelWorkFlow(DynamicObject[] bills) {
        for (DynamicObject bill : bills) {
            WorkflowServiceHelper.abandon(String.valueOf(bill.getPkValue()));
        }
    }
}
