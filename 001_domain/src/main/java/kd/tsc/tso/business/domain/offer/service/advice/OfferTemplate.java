package kd.tsc.tso.business.domain.offer.service.advice;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Base parameters of the offer notice message form (tsrsc_cfgmsgintegrate).
 */
public class OfferTemplate {

    private OfferTemplate() {
    }

    /** The candidate and offer values the message template variables use, in a map the caller adds to. */
    public static Map<String, Object> assembleSendMessageTemplate(DynamicObject offer) {
        Map<String, Object> param = new HashMap<>(32);
        param.put("appfileid", offer.getLong("appfile.id"));
        param.put("offernumber", offer.getString("number"));
        param.put("candidatename", offer.getString("candidatename"));
        param.put("candidatephone", offer.getString("candidatephone"));
        param.put("candidateemail", offer.getString("candidateemail"));
        param.put("recruposi", nameOf(offer, "recruposi"));
        param.put("peposition", nameOf(offer, "peposition"));
        param.put("peadminorg", nameOf(offer, "peadminorg"));
        param.put("pecompany", nameOf(offer, "pecompany"));
        param.put("placework", nameOf(offer, "placework"));
        return param;
    }

    private static String nameOf(DynamicObject offer, String key) {
        DynamicObject ref = offer.getDynamicObject(key);
        return ref == null ? "" : ref.getString("name");
    }
}
