package kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;

/**
 * The standard post-assignment mode ("1"): position, administrative organisation and job come from the parameters and
 * stay editable. Also the registry of the modes by code, this mode being the default.
 */
public class DefaultHoldMode extends BaseHoldMode {

    private static final BaseHoldMode DEFAULT = new DefaultHoldMode();

    private static final Map<String, BaseHoldMode> MODES = new HashMap<>(4);

    static {
        MODES.put("1", DEFAULT);
        MODES.put("2", new SpecialHoldMode());
        MODES.put("3", new SpecialHoldMode());
    }

    /** The strategy of the mode code; the standard one for an unknown code. */
    public static BaseHoldMode getHoldMode(String postassignMode) {
        return MODES.getOrDefault(postassignMode, DEFAULT);
    }

    @Override
    protected List<String> getPostFields() {
        return Arrays.asList("peposition", "peadminorg", "pejob");
    }

    @Override
    protected void setFieldEnable(DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
        fieldEditSetting.addFieldEditSetting("peadminorg", OfferFieldEnableEnum.ENABLE);
        fieldEditSetting.addFieldEditSetting("pejob", OfferFieldEnableEnum.ENABLE);
    }

    /**
     * Modes "2" and "3" (post held with or without an employment relation): the job follows the held post, so only
     * position and administrative organisation are taken; the job is cleared and locked.
     */
    private static class SpecialHoldMode extends BaseHoldMode {

        @Override
        public void setPostassignInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
            param.remove("pejob");
            super.setPostassignInfo(param, offerObj, fieldEditSetting);
        }

        @Override
        protected List<String> getPostFields() {
            return Arrays.asList("peposition", "peadminorg");
        }

        @Override
        protected void setFieldEnable(DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
            offerObj.set("pejob", null);
            fieldEditSetting.addFieldEditSetting("peadminorg", OfferFieldEnableEnum.ENABLE);
            fieldEditSetting.addFieldEditSetting("pejob", OfferFieldEnableEnum.NOT_ENABLE);
        }
    }
}
