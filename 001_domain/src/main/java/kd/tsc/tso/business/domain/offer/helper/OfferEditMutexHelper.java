package kd.tsc.tso.business.domain.offer.helper;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.bos.form.operate.MutexHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.OfferMultilingualConstants;

/**
 * The edit lock on offers (the platform's data mutex on tso_somk_offerbase).
 */
public class OfferEditMutexHelper {

    private static final String ENTITY = "tso_somk_offerbase";

    private static final String OPERATION = "modify";

    private OfferEditMutexHelper() {
    }

    /** The locks held on these offers, each with "objectid" (the offer id) and "user" (the holder); never null. */
    public static DynamicObject[] checkOfferIsEditing(List<Long> offerIds) {
        HRBaseServiceHelper userHelper = new HRBaseServiceHelper("bos_user");
        List<DynamicObject> locks = new ArrayList<>();
        for (Long offerId : offerIds) {
            Long holder = MutexHelper.getHolder(ENTITY, offerId);
            if (holder != null) {
                DynamicObject lock = new DynamicObject(null);
                lock.set("objectid", offerId);
                lock.set("user", userHelper.queryOne(holder));
                locks.add(lock);
            }
        }
        return locks.toArray(new DynamicObject[0]);
    }

    /** Takes the lock for the current user; false, with the reason in message, when another user holds it. */
    public static boolean requireMutex(Long offerId, StringBuilder message) {
        if (MutexHelper.require(ENTITY, offerId, OPERATION)) {
            return true;
        }
        DynamicObject user = new HRBaseServiceHelper("bos_user").queryOne(MutexHelper.getHolder(ENTITY, offerId));
        message.append(MessageFormat.format(OfferMultilingualConstants.offerIsEditing(),
                user == null ? "" : user.getString("name")));
        return false;
    }

    public static void releaseMutex(Long offerId) {
        MutexHelper.release(ENTITY, offerId);
    }

    public static void releaseMutexIfIsCurrentUser(IFormView view, long offerId) {
        releaseMutexIfIsCurrentUser(offerId);
    }

    /** Releases the lock only when the current user holds it. */
    public static void releaseMutexIfIsCurrentUser(long offerId) {
        Long holder = MutexHelper.getHolder(ENTITY, offerId);
        if (holder != null && holder == RequestContext.get().getCurrUserId()) {
            MutexHelper.release(ENTITY, offerId);
        }
    }
}
