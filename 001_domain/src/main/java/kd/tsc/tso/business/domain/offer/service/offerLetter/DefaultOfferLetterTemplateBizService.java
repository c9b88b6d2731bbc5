package kd.tsc.tso.business.domain.offer.service.offerLetter;

import java.math.BigDecimal;
import java.math.RoundingMode;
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
 * an offer property; a reference gives its name, a date is shown as yyyy-MM-dd, an amount at its currency's precision or as entered.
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
            } else if (value instanceof BigDecimal) {
                value = format((BigDecimal) value, offer, property.getName());
            }
            if (value != null) {
                values.put(property.getName(), value.toString());
            }
        }
        return values;
    }

    /**
     * An amount at the precision of its currency (regpaycu for reg*, prpepaycu for prpe*, welpaycu for wel*) when the
     * offer has one, else as entered, without trailing zeros.
     */
    private static String format(BigDecimal amount, DynamicObject offer, String name) {
        String currencyField = name.replaceFirst("^(reg|prpe|wel).*", "$1paycu");
        DynamicObject currency = name.endsWith("ratio") || currencyField.equals(name)
                || offer.getDataEntityType().getProperties().get(currencyField) == null ? null : offer.getDynamicObject(currencyField);
        if (currency == null || currency.get("amtprecision") == null) {
            return amount.stripTrailingZeros().toPlainString();
        }
        return amount.setScale(currency.getInt("amtprecision"), RoundingMode.HALF_UP).toPlainString();
    }
}
