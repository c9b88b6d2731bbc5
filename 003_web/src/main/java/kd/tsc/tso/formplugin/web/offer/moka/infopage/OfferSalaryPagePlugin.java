/*
 * Embeds the form hcdm_candecidedpage, opened read-only in view status, into the flexpanelap
 * container after binding, and passes it appId, offerCode and offerId taken from getCustomParams.
 */
package kd.tsc.tso.formplugin.web.offer.moka.infopage;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.tsc.tso.formplugin.web.offer.AbstractOfferDynamicFramePlugin;

/**
 * @des offer薪资页面
 */

public class OfferSalaryPagePlugin  extends AbstractOfferDynamicFramePlugin  {

    @Override
    public void afterBindData(EventObject e) {
        Map<String, Object> customParams = getCustomParams();
        FormShowParameter salaryForm = new FormShowParameter();
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("appId", customParams.get("appId"));
        paramMap.put("offerCode", customParams.get("offerCode"));
        paramMap.put("offerId", customParams.get("offerId"));

        // Opening it with ShowType.InContainer places the salary page inside this page instead of
        // a new window.
        salaryForm.setFormId("hcdm_candecidedpage");
        salaryForm.setStatus(OperationStatus.VIEW);
        salaryForm.setCustomParams(paramMap);
        // 打开容器并设置容器key
        salaryForm.getOpenStyle().setTargetKey("flexpanelap");
        salaryForm.getOpenStyle().setShowType(ShowType.InContainer);
        getView().showForm(salaryForm);
    }
}
