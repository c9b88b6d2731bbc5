package kd.tsc.tso.common.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;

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

    /**
     * Whether the candidate is still in the recruiting process: the application file is not deleted,
     * has no onboarding record, and its offer letter is not both in effect and accepted (then the
     * candidate waits for onboarding).
     */
    public static boolean checkAppFileInProcess(DynamicObject appFile) {
        if (appFile == null || appFile.getBoolean("isdelete") || appFile.getLong("inductioninfo.id") != 0) {
            return false;
        }
        return appFile.getLong("offerletter.datastatus.id") != OfferLetterDataStatus.TAKE_EFFECT.getCode()
                || appFile.getLong("offerletter.replystatus.id") != OfferLetterReplyStatus.ALR_ACCEPT.getCode();
    }

    /** A size in bytes as megabytes with two decimals. */
    public static String getFileSizeOfMb(long bytes) {
        return BigDecimal.valueOf(bytes).divide(BigDecimal.valueOf(1024L * 1024L), 2, RoundingMode.HALF_UP).toPlainString();
    }

    /** The properties as one comma-separated select list. */
    public static String getSelectProperties(String... properties) {
        return String.join(",", properties);
    }

    /** Whether the offer has a probation period (ishaveperiodterm "1"). */
    public static boolean hasPeriodTerm(DynamicObject offer) {
        return "1".equals(offer.getString("ishaveperiodterm"));
    }

    /** Stamps the current user and now as creator and modifier of a new record, where the entity has them. */
    public static void updateOperateInfo(DynamicObject obj) {
        if (checkHasProperty(obj, "creator")) {
            obj.set("creator", RequestContext.get().getCurrUserId());
        }
        if (checkHasProperty(obj, "createtime")) {
            obj.set("createtime", new Date());
        }
        updateModifyInfo(obj);
    }
}
