package kd.tsc.tso.business.domain.induction.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Field edit switches of an onboarding bill, kept in tso_offerfieswit under page key tso_inductioninfo.
 */
public class InductionFieldEditSwitchHelper {

    private static final String PAGE_KEY = "tso_inductioninfo";

    private static final String FIELD_SWITCH_CACHE_KEY = "fieldSwitchCacheKey";

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_offerfieswit");

    private InductionFieldEditSwitchHelper() {
    }

    private static class Instance {
        private static final InductionFieldEditSwitchHelper INSTANCE = new InductionFieldEditSwitchHelper();
    }

    public static InductionFieldEditSwitchHelper getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Writes the page's cached switch state into the bill's switch record, creating the record when
     * the bill has none. Nothing is written when the page holds no switch state.
     */
    public void updateFieldSwitch(IFormView view) {
        String fieldSwitchJson = view.getPageCache().get(FIELD_SWITCH_CACHE_KEY);
        if (HRStringUtils.isEmpty(fieldSwitchJson)) {
            return;
        }
        long inductionId = view.getModel().getDataEntity(true).getLong("id");
        DynamicObject fieldSwitch = helper.loadDynamicObject(new QFilter("offer", "=", inductionId),
                new QFilter("pagekey", "=", PAGE_KEY));
        if (fieldSwitch == null) {
            fieldSwitch = BusinessDataServiceHelper.newDynamicObject("tso_offerfieswit");
            fieldSwitch.set("offer", inductionId);
            fieldSwitch.set("pagekey", PAGE_KEY);
        }
        fieldSwitch.set("displaycontrol", fieldSwitchJson);
        helper.saveOne(fieldSwitch);
    }
}
