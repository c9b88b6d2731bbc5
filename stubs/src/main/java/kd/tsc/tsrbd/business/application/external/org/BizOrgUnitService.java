package kd.tsc.tsrbd.business.application.external.org;

import kd.bos.context.RequestContext;

/**
 * Replacement of the sibling application's organisation service. The stand-in has one
 * organisation, the request's, which is also the root.
 */
public class BizOrgUnitService {

    public static long getView24RootOrgId() {
        return RequestContext.get().getOrgId();
    }
}
