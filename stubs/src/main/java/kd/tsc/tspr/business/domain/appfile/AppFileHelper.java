package kd.tsc.tspr.business.domain.appfile;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Replacement of the sibling application's reader of the candidate's application file (not to be had
 * here): loads the row of {@code tsrsc_appfile_viewmabr} from the stand-in database.
 */
public class AppFileHelper {

    private static final HRBaseServiceHelper HELPER = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");

    /** The application file, null when there is none with that id. */
    public static DynamicObject queryOne(long appFileId) {
        return HELPER.queryOne(appFileId);
    }
}
