package kd.tsc.tso.business.domain.offer.service;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;

/**
 * The salary of an offer whose salary type is "2", held by the salary application (hcdm): permission, state and page.
 */
public class OfferSalaryService {

    private static final String SALARY_TYPE_EXTERNAL = "2";
    private static final String APP_ID = "tsrsc";
    /** Permission item that lets a user see the salary of offers on a form. */
    private static final String SALARY_PERM_ITEM = "salary";
    private static final String SALARY_FORM = "hcdm_candecidedpage";
    private static final String SALARY_CONTAINER = "flexpanelap";

    /** Empty when the current user may see the offer's salary on that form; otherwise the message to show. */
    public String verifyHasPerm(long offerId, String formId) {
        if (PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), APP_ID, formId, SALARY_PERM_ITEM)) {
            return "";
        }
        return ResManager.loadKDString("您没有查看该Offer薪酬信息的权限。", "OfferSalaryService_0", "tsc-tso-business", new Object[0]);
    }

    /**
     * The salary page belongs to the salary application, which keeps what is entered there. For an offer with salary
     * type "2" this confirms the salary application now holds its salary; other salary types are saved with the offer.
     * Returns "success" (Boolean) and "message" (String).
     */
    public Map<String, Object> saveSalary(IFormView view) {
        Map<String, Object> result = new HashMap<>(2);
        result.put("success", Boolean.TRUE);
        result.put("message", "");
        DynamicObject offer = getOffer(view.getModel().getDataEntity(true));
        if (offer == null || !SALARY_TYPE_EXTERNAL.equals(offer.getString("salarytype"))) {
            return result;
        }
        QuerySalaryAmountReqDTO req = new QuerySalaryAmountReqDTO();
        req.setOfferCode(offer.getString("number"));
        req.setOfferId(offer.getLong("id"));
        req.setFormId(view.getFormShowParameter().getFormId());
        List<QuerySalaryAmountRespVal> salaries = new HsbsRpcServiceImpl().querySalaryAmount(req).getResult();
        if (salaries.isEmpty()) {
            result.put("success", Boolean.FALSE);
            result.put("message", ResManager.loadKDString("薪酬信息保存失败，请先填写薪酬信息。", "OfferSalaryService_1",
                    "tsc-tso-business", new Object[0]));
        }
        return result;
    }

    /** Opens the salary application's page of the offer, read-only, in the view's salary container. */
    public void showSalaryForm(DynamicObject offer, IFormView view) {
        FormShowParameter salaryForm = new FormShowParameter();
        Map<String, Object> params = new HashMap<>(4);
        params.put("appId", view.getFormShowParameter().getAppId());
        params.put("offerCode", offer.getString("number"));
        params.put("offerId", offer.getLong("id"));
        salaryForm.setFormId(SALARY_FORM);
        salaryForm.setStatus(OperationStatus.VIEW);
        salaryForm.setCustomParams(params);
        salaryForm.getOpenStyle().setTargetKey(SALARY_CONTAINER);
        salaryForm.getOpenStyle().setShowType(ShowType.InContainer);
        view.showForm(salaryForm);
    }

    /** The offer itself, or for an approval bill the offer of its first entry row. */
    private DynamicObject getOffer(DynamicObject data) {
        if (OfferUtils.checkHasProperty(data, "entryentity") && !data.getDynamicObjectCollection("entryentity").isEmpty()) {
            return data.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");
        }
        return OfferUtils.checkHasProperty(data, "salarytype") ? data : null;
    }
}
