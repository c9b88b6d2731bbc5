package kd.tsc.tso.business.domain.offer.service.offerLetter;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.tsc.tsrbd.business.domain.offer.service.modal.AbstractOfferLetterTemplateBizService;

/**
 * Supplies an offer's values of the Offer Letter template variables: each variable is named after
 * an offer property; a reference gives its name, a date is shown as yyyy-MM-dd.
 */
public class DefaultOfferLetterTemplateBizService extends AbstractOfferLetterTemplateBizService {

    @Override
    public Map<String, String> getTemplateValues(DynamicObject offer) {
        Map<String, String> values = new HashMap<>(64);
        for (IDataEntityProperty property : offer.getDataEntityType().getProperties()) {
            Object value = offer.get(property.getName());
            if (value == null || value instanceof DynamicObjectCollection) {
                continue;
            }
            if (value instanceof DynamicObject) {
                DynamicObject ref = (DynamicObject) value;
                value = ref.getDataEntityType().getProperties().get("name") == null ? null : ref.getString("name");
            } else if (value instanceof Date) {
                value = HRDateTimeUtils.format((Date) value, "yyyy-MM-dd");
            }
            if (value != null) {
                values.put(property.getName(), value.toString());
            }
        }
        return values;
    }
}
