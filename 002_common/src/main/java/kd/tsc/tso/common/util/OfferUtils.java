package kd.tsc.tso.common.util;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;

/**
 * Helpers on offers and their records.
 */
public class OfferUtils {

    /** Whether the object's entity has that property. */
    public static boolean checkHasProperty(DynamicObject obj, String property) {
        return obj.getDataEntityType().getProperties().get(property) != null;
    }

    /** The ids of the objects, in a list that may be changed. */
    public static List<Long> getOfferIdListByDts(List<DynamicObject> dts) {
        return dts.stream().map(dt -> dt.getLong("id")).collect(Collectors.toList());
    }

    /** Stamps the current user as modifier and now as modify time, where the entity has them. */
    public static void updateModifyInfo(DynamicObject obj) {
        if (checkHasProperty(obj, "modifier")) {
            obj.set("modifier", RequestContext.get().getCurrUserId());
        }
        if (checkHasProperty(obj, "modifytime")) {
            obj.set("modifytime", new Date());
        }
    }
}
