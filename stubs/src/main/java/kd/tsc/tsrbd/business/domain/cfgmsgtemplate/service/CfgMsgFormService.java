package kd.tsc.tsrbd.business.domain.cfgmsgtemplate.service;

import java.util.ArrayList;
import java.util.List;

/**
 * Replacement of the sibling application's service of the message form (not to be had here).
 */
public class CfgMsgFormService {

    /** The channel ids of a message form's channel list, ids separated by commas (",1,2," or "1,2"). */
    public static List<Long> getChannelListId(String msgChannelList) {
        List<Long> ids = new ArrayList<>();
        if (msgChannelList == null) {
            return ids;
        }
        for (String part : msgChannelList.split(",")) {
            if (!part.trim().isEmpty()) {
                ids.add(Long.parseLong(part.trim()));
            }
        }
        return ids;
    }
}
