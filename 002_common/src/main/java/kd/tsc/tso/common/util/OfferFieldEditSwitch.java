package kd.tsc.tso.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

/**
 * Per-field enable settings of the offer page: field key to OfferFieldEnableEnum code.
 */
public class OfferFieldEditSwitch {

    private final Map<String, String> fieldEditSetting = new LinkedHashMap<>();

    /** Settings with no field switched yet. */
    public static OfferFieldEditSwitch init() {
        return new OfferFieldEditSwitch();
    }

    public void addFieldEditSetting(String fieldKey, OfferFieldEnableEnum state) {
        fieldEditSetting.put(fieldKey, state.getCode());
    }

    public Map<String, String> getFieldEditSetting() {
        return fieldEditSetting;
    }
}
