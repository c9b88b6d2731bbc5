/*
 * Writes already loaded onboarding bills (tso_inductioninfo) back through one shared instance,
 * created when getInstance is first called; updateOne passes the object as it is to the HR base
 * helper's update, with no reading or checking here.
 */
package kd.tsc.tso.business.domain.induction.service.startIdc.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Saves onboarding bills (tso_inductioninfo) during the start of onboarding.
 */
public class InductionStartHelper {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_inductioninfo");

    private InductionStartHelper() {
    }

    private static class Instance {
        private static final InductionStartHelper INSTANCE = new InductionStartHelper();
    }

    public static InductionStartHelper getInstance() {
        return Instance.INSTANCE;
    }

    public void updateOne(DynamicObject induction) {
        helper.updateOne(induction);
    }
}
