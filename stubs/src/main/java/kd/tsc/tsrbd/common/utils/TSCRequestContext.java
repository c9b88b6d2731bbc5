package kd.tsc.tsrbd.common.utils;

import kd.bos.context.RequestContext;

/**
 * Replacement of the sibling application's request context (not to be had here): the current user and
 * organisation of the stand-in's request context.
 */
public class TSCRequestContext {

    public static long getUserId() {
        return RequestContext.get().getCurrUserId();
    }

    public static String getUserName() {
        return RequestContext.get().getUserName();
    }

    public static long getOrgId() {
        return RequestContext.get().getOrgId();
    }
}
