/*
 * createOnBrd refuses an application file that already has a row, then fills a new row from the
 * offer data. References are stored as ids, with 0 when one is null. Supervisors are joined with
 * commas, so [3, 7] becomes "3,7" and a null list becomes an empty text.
 */
package kd.tsc.tspr.business.domain.offer;

import java.util.Date;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;

/**
 * Replacement of the sibling application's call of the onboarding platform (not to be had here): the
 * onboarding record is a row of the stand-in table {@code hom_onbrdinfo}; one a candidate.
 */
public class HomOnBrdService {

    private final HRBaseServiceHelper helper = new HRBaseServiceHelper("hom_onbrdinfo");

    /** Creates the onboarding record of the application file; refuses a second one. Gives its id. */
    public Long createOnBrd(LaunchInductionInfo info) {
        QFilter sameAppFile = new QFilter("appfile", "=", info.getAppfileId());
        if (helper.queryOne(new QFilter[]{sameAppFile}) != null) {
            throw new KDBizException(ResManager.loadKDString("该候选人已存在入职单。", "HomOnBrdService_0", "tsc-tspr-business", new Object[0]));
        }
        InductionOfferDataBo data = info.getInductionOfferDataBo();
        DynamicObject onBrd = BusinessDataServiceHelper.newDynamicObject("hom_onbrdinfo");
        onBrd.set("appfile", info.getAppfileId());
        onBrd.set("offer", data.getOfferId());
        onBrd.set("offernumber", data.getNumber());
        onBrd.set("recrutyp", id(data.getRecrutyp()));
        onBrd.set("peadminorg", id(data.getPeadminorg()));
        onBrd.set("placework", id(data.getPlacework()));
        onBrd.set("postassignmode", data.getPostassignmode());
        onBrd.set("peposition", id(data.getPeposition()));
        onBrd.set("pestdposition", id(data.getPestdposition()));
        onBrd.set("pejob", id(data.getPejob()));
        onBrd.set("jobgrade", id(data.getJobgrade()));
        onBrd.set("joblevel", id(data.getJoblevel()));
        onBrd.set("emprelationtype", id(data.getEmprelationtype()));
        onBrd.set("laborreltypecls", data.getLaborRelTypeCls());
        onBrd.set("pemploymenttime", data.getPemploymenttime());
        onBrd.set("ishaveperiodterm", data.getIsHavePeriodTerm());
        onBrd.set("pperiodterm", data.getPperiodterm());
        onBrd.set("pperiodtermunit", data.getPperiodtermunit());
        onBrd.set("supervisors", data.getSupervisorIdList() == null ? ""
                : data.getSupervisorIdList().stream().map(String::valueOf).collect(Collectors.joining(",")));
        onBrd.set("creator", RequestContext.get().getCurrUserId());
        onBrd.set("createtime", new Date());
        helper.saveOne(onBrd);
        return onBrd.getLong("id");
    }

    private static long id(DynamicObject obj) {
        return obj == null ? 0L : obj.getLong("id");
    }
}
