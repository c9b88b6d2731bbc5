package kd.tsc.tso.business.domain.offer.service.head;

import java.util.Date;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.offer.bo.OfferHeadInfoBO;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.status.IOfferStatus;
import kd.tsc.tso.common.util.OfferStatusUtil;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;

/**
 * The values shown in the head of an offer or onboarding page.
 */
public class OfferHeadInfoService {

    private OfferHeadInfoService() {
    }

    private static class Instance {
        private static final OfferHeadInfoService INSTANCE = new OfferHeadInfoService();
    }

    public static OfferHeadInfoService getInstance() {
        return Instance.INSTANCE;
    }

    /** The id of the record the head shows (custom parameter "id" of the head form). */
    public Object getPkId(IFormView view) {
        return view.getFormShowParameter().getCustomParam("id");
    }

    /**
     * The head of the offer that the caller has put into the head model's field "offer"; a number and an offer status
     * id handed to the head form (custom parameters "number", "status", as for a copy) are shown instead of the offer's.
     */
    public OfferHeadInfoBO getOfferHeadInfoBoForBase(IFormView view) {
        DynamicObject offer = view.getModel().getDataEntity().getDynamicObject("offer");
        OperationStatus status = view.getFormShowParameter().getStatus();
        Object number = view.getFormShowParameter().getCustomParam("number");
        Object offerStatus = view.getFormShowParameter().getCustomParam("status");
        OfferHeadInfoBO bo = new OfferHeadInfoBO();
        bo.setNumber(number == null ? offer.getString("number") : number.toString());
        Date applyTime = offer.getDate("applytime");
        bo.setApplyTime(applyTime == null ? "-" : HRDateTimeUtils.format(applyTime, "yyyy-MM-dd"));
        bo.setOfferStatus(offerStatus == null ? getStatus(offer) : OfferStatusUtil.getOfferStatus(Long.parseLong(offerStatus.toString())));
        bo.setApplicantName(getApplicantName(status, offer));
        DynamicObject recruitType = offer.getDynamicObject("recrutyp");
        bo.setRecruitType(recruitType == null ? "" : recruitType.getString("name"));
        DynamicObject busUnit = offer.getDynamicObject("busunit");
        bo.setBusUnit(busUnit == null ? "" : busUnit.getString("name"));
        return bo;
    }

    /** The applicant's name; in edit mode an empty applicant is shown as the current user. */
    public String getApplicantName(OperationStatus status, DynamicObject dy) {
        DynamicObject applicant = dy.getDynamicObject("applicant");
        String name = applicant == null ? null : applicant.getString("name");
        if (HRStringUtils.isEmpty(name) && status == OperationStatus.EDIT) {
            return TSCRequestContext.getUserName();
        }
        return name == null ? "" : name;
    }

    /** The onboarding status of an onboarding record, the offer status of an offer. */
    public IOfferStatus getStatus(DynamicObject dy) {
        if ("tso_inductioninfo".equals(dy.getDataEntityType().getName())) {
            return InductionStatus.getInductionStatus(dy.getString("inductionstatus"));
        }
        return OfferStatusUtil.getOfferStatus(dy);
    }
}
