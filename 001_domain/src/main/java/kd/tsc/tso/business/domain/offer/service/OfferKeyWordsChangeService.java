package kd.tsc.tso.business.domain.offer.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.form.IFormView;
import kd.hr.hbp.common.util.HRStringUtils;

/**
 * Remembers which key fields of an offer were changed on its page, for the operation record of the bill.
 */
public class OfferKeyWordsChangeService {

    private static final String CACHE_KEY = "keyWordChangeRecord";

    /** The fields whose change is a change of the offer's key terms: employer, post, job, start date, probation. */
    private static final List<String> KEY_WORDS = Arrays.asList("pecompany", "peadminorg", "peposition", "pestdposition",
            "pejob", "jobgrade", "joblevel", "placework", "laborreltypecls", "emprelationtype", "pemploymenttime",
            "ishaveperiodterm", "pperiodterm", "pperiodtermunit");

    /** Adds the property to the page's record of changed key fields when it is a key field. */
    public static void cacheKeyWordChangeRecord(IFormView view, String propertyName) {
        if (!KEY_WORDS.contains(propertyName)) {
            return;
        }
        Set<String> changed = getChangedKeys(view);
        changed.add(propertyName);
        view.getPageCache().put(CACHE_KEY, String.join(",", changed));
    }

    /** Display names of the key fields changed on that offer page, in the order they were changed. */
    public static List<String> getKeyWordNameList(IFormView offerView) {
        List<String> names = new ArrayList<>();
        for (String key : getChangedKeys(offerView)) {
            IDataEntityProperty property = offerView.getModel().getProperty(key);
            names.add(property == null ? key : property.getDisplayName().getLocaleValue());
        }
        return names;
    }

    private static Set<String> getChangedKeys(IFormView view) {
        String cached = view.getPageCache().get(CACHE_KEY);
        Set<String> keys = new LinkedHashSet<>();
        if (HRStringUtils.isNotEmpty(cached)) {
            keys.addAll(Arrays.asList(cached.split(",")));
        }
        return keys;
    }
}
