package kd.tsc.tso.business.domain.induction.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to the onboarding collaboration bills (tso_inductioninfo) for their pages and buttons.
 */
public class InductionFormHelper {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_inductioninfo");

    private InductionFormHelper() {
    }

    public DynamicObject queryOne(String selectProperties, long id) {
        return helper.queryOne(selectProperties, id);
    }

    public DynamicObject queryOne(Object pk) {
        return helper.queryOne(pk);
    }

    public void saveOne(DynamicObject induction) {
        helper.saveOne(induction);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    public enum Singleton {
        INSTANCE;

        private final InductionFormHelper instance = new InductionFormHelper();

        public InductionFormHelper getInstance() {
            return instance;
        }
    }
}
