package kd.tsc.tso.business.domain.moka.offer.create.postassignmode.impl;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.tsc.tsrbd.common.constants.deserializer.DefaultDeserializer;
import kd.tsc.tso.common.util.OfferFieldEditSwitch;

/**
 * Strategy of one post-assignment mode of an offer: which post values of the parameters it takes and which post
 * fields it leaves editable.
 */
public abstract class BaseHoldMode {

    /** Takes the mode's post values from the parameters into the offer, then sets the edit state of the post fields. */
    public void setPostassignInfo(Map<String, Object> param, DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting) {
        for (String field : getPostFields()) {
            if (!param.containsKey(field)) {
                continue;
            }
            Object value = param.remove(field);
            IDataEntityProperty property = offerObj.getDataEntityType().getProperties().get(field);
            if (value == null) {
                offerObj.set(field, null);
            } else {
                DefaultDeserializer.getDeserializer(property.getPropertyType().getSimpleName())
                        .parserValue(offerObj, field, value, null);
            }
        }
        setFieldEnable(offerObj, fieldEditSetting);
    }

    /** The post fields whose values this mode takes from the parameters. */
    protected abstract List<String> getPostFields();

    /** Records which post fields stay editable in this mode. */
    protected abstract void setFieldEnable(DynamicObject offerObj, OfferFieldEditSwitch fieldEditSetting);
}
