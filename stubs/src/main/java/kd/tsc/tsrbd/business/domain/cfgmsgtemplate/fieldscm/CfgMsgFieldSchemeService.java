package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.fieldscm;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Replacement of the sibling application's scheme of message template fields (not to be had here): the
 * fields templates may use are rows of {@code tsrbd_msgtplfield} (group, id of the item they show).
 */
public class CfgMsgFieldSchemeService {

    private static final CfgMsgFieldSchemeService INSTANCE = new CfgMsgFieldSchemeService();

    public static CfgMsgFieldSchemeService getInstance() {
        return INSTANCE;
    }

    /** The ids of the items of the group ("salary": salary standard items) that templates may use. */
    public List<Long> getMsgTempFields(String group) {
        DynamicObject[] rows = new HRBaseServiceHelper("tsrbd_msgtplfield").query("refid",
                new QFilter[]{new QFilter("fieldgroup", "=", group)});
        List<Long> ids = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            ids.add(row.getLong("refid"));
        }
        return ids;
    }
}
