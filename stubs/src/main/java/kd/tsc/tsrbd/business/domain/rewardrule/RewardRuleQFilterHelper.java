package kd.tsc.tsrbd.business.domain.rewardrule;

import kd.bos.orm.query.QFilter;

/**
 * Replacement of the sibling application's filters of recruitment base data (not to be had here).
 */
public class RewardRuleQFilterHelper {

    /** The enabled recruitment scenes whose recruitment categories include the recruitment type. */
    public static QFilter queryRecrusceneByRecrutyp(long recruitTypeId) {
        return new QFilter("recruitmentcategory.fbasedataid", "=", recruitTypeId).and(new QFilter("enable", "=", "1"));
    }
}
