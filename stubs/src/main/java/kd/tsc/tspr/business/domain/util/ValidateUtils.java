package kd.tsc.tspr.business.domain.util;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Replacement of the sibling application's check of the identity-verification service, a
 * licensed service that cannot be had here: it always refuses.
 */
public class ValidateUtils {

    public static Pair<Boolean, String> validateVerifyCert(String appId, String entityNumber, int count) {
        return Pair.of(Boolean.FALSE, "实名认证服务未开通，无法执行。");
    }
}
