package kd.tsc.tsrbs.common.utils;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.coderule.CodeRuleServiceHelper;

/**
 * Replacement of the sibling application's code rule helper (not to be had here): takes the next number
 * of the entity's code rule (the host stand-in's sequence).
 */
public class CodeRuleUtils {

    /** Sets the field of the object to the next number of the entity's code rule. */
    public static void generateOneCodeRule(String fieldKey, String entityNumber, DynamicObject obj) {
        obj.set(fieldKey, CodeRuleServiceHelper.getNumber(entityNumber, obj, String.valueOf(RequestContext.get().getOrgId())));
    }
}
