package kd.tsc.tsrbs.business.domain.common.service;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Replacement of the sibling application's filters of organisation-controlled base data (not to be had
 * here): in the stand-in a row is controlled by its {@code useorg} alone.
 */
public class ControlledDataCommonHelper {

    /** The rows that are enabled, audited and used by the organisation. */
    public static List<QFilter> getEnableAndPassStatusQFilter(String appId, String entityNumber, long useOrgId) {
        List<QFilter> filters = new ArrayList<>(3);
        filters.add(new QFilter("enable", "=", "1"));
        filters.add(new QFilter("status", "=", "C"));
        filters.add(new QFilter("useorg.id", "=", useOrgId));
        return filters;
    }
}
