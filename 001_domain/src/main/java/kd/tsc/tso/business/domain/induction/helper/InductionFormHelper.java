/*
 * Wraps reads and saves of onboarding bills behind one shared instance reached through the
 * Singleton enum, and reports who else holds a bill's edit lock. The start and end services load
 * bills through loadByIds and use getOtherEditorName to reject bills that another user is editing.
 */
package kd.tsc.tso.business.domain.induction.helper;

import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.operate.MutexHelper;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Data access to the onboarding collaboration bills (tso_inductioninfo) for their pages and buttons.
 */
public class InductionFormHelper {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("tso_inductioninfo");

    private InductionFormHelper() {
    }

    public DynamicObject queryOne(String selectProperties, long id) {
        return helper.queryOne(selectProperties, id);
    }

    public DynamicObject queryOne(Object pk) {
        return helper.queryOne(pk);
    }

    public void saveOne(DynamicObject induction) {
        helper.saveOne(induction);
    }

    public DynamicObject[] loadDynamicObjectArray(QFilter[] filters) {
        return helper.loadDynamicObjectArray(filters);
    }

    /**
     * Loads every bill whose id is in the list with one in-filter; an id with no stored bill
     * yields no entry, so the array can be shorter than the list.
     */
    public DynamicObject[] loadByIds(List<Long> inductionIds) {
        return helper.loadDynamicObjectArray(new QFilter[]{new QFilter("id", "in", inductionIds)});
    }

    /** Name of another user holding the bill's edit lock, or null when no one else edits it. */
    public String getOtherEditorName(long inductionId) {
        // The current user's own lock counts as no other editor, and when the holder has no user
        // record the raw user id is returned as the name.
        Long holder = MutexHelper.getHolder("tso_inductioninfo", inductionId);
        if (holder == null || holder == RequestContext.get().getCurrUserId()) {
            return null;
        }
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne(holder);
        return user == null ? String.valueOf(holder) : user.getString("name");
    }

    public enum Singleton {
        INSTANCE;

        private final InductionFormHelper instance = new InductionFormHelper();

        public InductionFormHelper getInstance() {
            return instance;
        }
    }
}
