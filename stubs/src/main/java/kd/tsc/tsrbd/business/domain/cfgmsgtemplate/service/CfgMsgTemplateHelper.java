package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * Replacement of the sibling application's helper of message templates (not to be had here): reads the
 * channels ({@code tsrbd_msgchannel}) and templates ({@code tsrbd_msgtemplate}, a content row a
 * channel) from the stand-in database.
 */
public class CfgMsgTemplateHelper {

    /** The channels with those ids (fields id, category "email" / "shortMsg"). */
    public static DynamicObject[] queryMsgChannels(List<Long> channelIds) {
        return new HRBaseServiceHelper("tsrbd_msgchannel").query("id,category", new QFilter[]{new QFilter("id", "in", channelIds)});
    }

    /** The email content of the template: that of its row for an email channel; null when it has none. */
    public static String queryMsgTemplateEmail(long msgTemplateId) {
        DynamicObject template = new HRBaseServiceHelper("tsrbd_msgtemplate").queryOne(msgTemplateId);
        if (template == null) {
            return null;
        }
        HRBaseServiceHelper channels = new HRBaseServiceHelper("tsrbd_msgchannel");
        for (DynamicObject row : template.getDynamicObjectCollection("entryentity")) {
            DynamicObject channel = channels.queryOne(row.getLong("channelid"));
            if (channel != null && "email".equals(channel.getString("category"))) {
                return row.getString("emailtempcontext");
            }
        }
        return null;
    }
}
