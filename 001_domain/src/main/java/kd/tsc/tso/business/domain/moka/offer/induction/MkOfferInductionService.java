package kd.tsc.tso.business.domain.moka.offer.induction;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Callback of the "start induction" business event (tso_businessevent, method inductionCallback): writes the result of
 * launching onboarding on the application file's onboarding collaboration bill.
 */
public class MkOfferInductionService {

    private static final Log LOG = LogFactory.getLog(MkOfferInductionService.class);

    private final HRBaseServiceHelper inductionHelper = new HRBaseServiceHelper("tso_inductioninfo");

    /**
     * Param "appfileId" (Long, the event's busid) and the launch result: "success" (Boolean) and on failure "message".
     * Success sets the bill to INDUCTION_PROCESS and clears the error; failure sets INDUCTION_EXCEPTION with the message.
     */
    public void inductionCallback(Map<String, Object> param) {
        long appfileId = Long.parseLong(String.valueOf(param.get("appfileId")));
        DynamicObject induction = inductionHelper.loadDynamicObject(new QFilter("appfile", "=", appfileId),
                new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));
        if (induction == null) {
            LOG.info("MkOfferInductionService.inductionCallback no induction for appfile {}", appfileId);
            return;
        }
        if (Boolean.TRUE.equals(param.get("success"))) {
            induction.set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
            induction.set("launchinderrdesc", "");
        } else {
            induction.set("inductionstatus", InductionStatus.INDUCTION_EXCEPTION.getCode());
            induction.set("launchinderrdesc", param.get("message") == null ? "" : param.get("message").toString());
        }
        induction.set("modifytime", new Date());
        inductionHelper.updateOne(induction);
    }
}
