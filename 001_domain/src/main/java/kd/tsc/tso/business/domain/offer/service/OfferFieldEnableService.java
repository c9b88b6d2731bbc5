/*
 * Sorts the entries of a field-switch JSON into enabled and disabled field-name lists. The single
 * instance is created by the holder class the first time getInstance is called.
 */
package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.tuple.Pair;

import com.alibaba.fastjson.JSONObject;

import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;

/**
 * Reads the stored field-edit switch of an offer page (tso_offerfieswit.displaycontrol).
 */
public class OfferFieldEnableService {

    private OfferFieldEnableService() {
    }

    private static class Instance {
        private static final OfferFieldEnableService INSTANCE = new OfferFieldEnableService();
    }

    public static OfferFieldEnableService getInstance() {
        return Instance.INSTANCE;
    }

    /** Splits field → OfferFieldEnableEnum code into (enabled fields, disabled fields). */
    public Pair<List<String>, List<String>> partJsonByEnable(JSONObject json) {
        List<String> enabled = new ArrayList<>();
        List<String> disabled = new ArrayList<>();
        for (Map.Entry<String, Object> entry : json.entrySet()) {
            // Values are compared as text, so only the NOT_ENABLE code disables a field and any
            // other value enables it. For example, {a: NOT_ENABLE code, b: other code} gives ([b],
            // [a]).
            if (OfferFieldEnableEnum.NOT_ENABLE.getCode().equals(String.valueOf(entry.getValue()))) {
                disabled.add(entry.getKey());
            } else {
                enabled.add(entry.getKey());
            }
        }
        // Both lists keep the JSON's entry iteration order.
        return Pair.of(enabled, disabled);
    }
}
