/*
 * Singleton data access to tso_changelettervalid records: callers share the instance from
 * getInstance, and every query and save is inherited from HRBaseServiceHelper.
 */
package kd.tsc.tso.business.domain.offer.helper;

import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to offer letter validity change records (tso_changelettervalid).
 */
public class ChangeLetterValidHelper extends HRBaseServiceHelper {

    private static final ChangeLetterValidHelper INSTANCE = new ChangeLetterValidHelper();

    private ChangeLetterValidHelper() {
        // The entity number binds all inherited calls to this entity.
        super("tso_changelettervalid");
    }

    public static ChangeLetterValidHelper getInstance() {
        return INSTANCE;
    }
}
