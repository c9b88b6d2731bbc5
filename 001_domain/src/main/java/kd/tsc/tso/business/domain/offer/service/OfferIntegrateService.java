package kd.tsc.tso.business.domain.offer.service;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.time.DateUtils;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferSubmitMultiLangConstants;
import kd.tsc.tso.common.util.OfferUtils;
import kd.tsc.tspr.business.domain.rpc.impl.HsbsRpcServiceImpl;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;

/**
 * Checks before an offer or its approval bill is saved or submitted; each shows its own message on the view and
 * returns false when the check fails.
 */
public class OfferIntegrateService {

    private static final String SALARY_TYPE_EXTERNAL = "2";

    /**
     * The candidate's application file exists, is not deleted and is still in the recruiting process. An approval
     * bill has no application file of its own; the one of the offer in its first entry row is checked.
     */
    public static boolean verifyIntegrate(DynamicObject offerOrBill, IFormView view) {
        DynamicObject offer = offerOrBill;
        if (!OfferUtils.checkHasProperty(offer, "appfile") && OfferUtils.checkHasProperty(offer, "entryentity")) {
            offer = offer.getDynamicObjectCollection("entryentity").get(0).getDynamicObject("offer");
        }
        DynamicObject appFile = offer == null ? null : offer.getDynamicObject("appfile");
        if (appFile != null) {
            appFile = new HRBaseServiceHelper("tsrsc_appfile_viewmabr").queryOne(appFile.getLong("id"));
        }
        if (!OfferUtils.checkAppFileInProcess(appFile)) {
            view.showTipNotification(OfferSubmitMultiLangConstants.appFileNotInProcessError());
            return false;
        }
        return true;
    }

    /** The candidate's phone or e-mail is given. */
    public static boolean verifyPhoneAndEmail(DynamicObject offer, IFormView view) {
        if (HRStringUtils.isEmpty(offer.getString("candidatephone")) && HRStringUtils.isEmpty(offer.getString("candidateemail"))) {
            view.showTipNotification(InductionOpMultiLangConstants.phoneOrEmailMustInputOne());
            return false;
        }
        return true;
    }

    /** The expected onboarding date is not before today. */
    public static boolean verifyDate(DynamicObject offer, IFormView view) {
        Date employmentTime = offer.getDate("pemploymenttime");
        if (employmentTime != null && employmentTime.before(DateUtils.truncate(new Date(), Calendar.DATE))) {
            view.showTipNotification(InductionOpMultiLangConstants.employmentTimeError());
            return false;
        }
        return true;
    }

    /** For salary held by the salary application: the current user may see the offer's salary on that form. */
    public static boolean verifyHasSalaryPerm(DynamicObject offer, IFormView view, String formId) {
        if (!SALARY_TYPE_EXTERNAL.equals(offer.getString("salarytype"))) {
            return true;
        }
        String message = new OfferSalaryService().verifyHasPerm(offer.getLong("id"), formId);
        if (HRStringUtils.isNotEmpty(message)) {
            view.showErrorNotification(message);
            return false;
        }
        return true;
    }

    /** For salary held by the salary application: the offer's salary there is filled in. */
    public static boolean verifySalaryStatus(DynamicObject offer, IFormView view) {
        if (!SALARY_TYPE_EXTERNAL.equals(offer.getString("salarytype"))) {
            return true;
        }
        QuerySalaryAmountReqDTO req = new QuerySalaryAmountReqDTO();
        req.setOfferCode(offer.getString("number"));
        req.setOfferId(offer.getLong("id"));
        req.setFormId("tso_somk_offerbaseinfo");
        List<QuerySalaryAmountRespVal> salaries = new HsbsRpcServiceImpl().querySalaryAmount(req).getResult();
        if (salaries.isEmpty() || salaries.stream().anyMatch(val -> val.getAmount() == null)) {
            view.showTipNotification(ResManager.loadKDString("请先完善Offer的薪酬信息。", "OfferIntegrateService_0",
                    "tsc-tso-business", new Object[0]));
            return false;
        }
        return true;
    }
}
