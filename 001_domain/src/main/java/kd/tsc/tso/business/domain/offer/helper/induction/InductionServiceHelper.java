/*
 * Gives offer code single-record reads and updates of tso_inductioninfo bills by passing them
 * straight to one HRBaseServiceHelper bound to that entity. The constructor is private, so callers
 * reach the shared instance through Singleton.INSTANCE.getInstance().
 */
package kd.tsc.tso.business.domain.offer.helper.induction;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to the onboarding collaboration bills (tso_inductioninfo) for the offer side.
 */
public class InductionServiceHelper {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_inductioninfo");

    private InductionServiceHelper() {
    }

    public DynamicObject queryOne(String selectProperties, QFilter[] filters) {
        return helper.queryOne(selectProperties, filters);
    }

    public void updateOne(DynamicObject induction) {
        helper.updateOne(induction);
    }

    public enum Singleton {
        INSTANCE;

        /**
         * Built once when the enum is initialised, so every caller shares this helper.
         */
        private final InductionServiceHelper instance = new InductionServiceHelper();

        public InductionServiceHelper getInstance() {
            return instance;
        }
    }
}
