package kd.tsc.tspr.business.domain.rpc.impl;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.tsc.tspr.business.domain.rpc.IHsbsRpcService;
import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;

/**
 * Replacement of the sibling application's call of the salary standard application (not to be had
 * here): the salary amounts of an offer are rows of the stand-in table {@code hsbs_offersalary}.
 */
public class HsbsRpcServiceImpl implements IHsbsRpcService {

    /** The offer's amounts of the asked salary items (all of them when none is asked); never a null list. */
    @Override
    public CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmount(QuerySalaryAmountReqDTO req) {
        QFilter filter = new QFilter("offer", "=", req.getOfferId());
        if (req.getSalaryIdList() != null && !req.getSalaryIdList().isEmpty()) {
            filter.and(new QFilter("salarystditem", "in", req.getSalaryIdList()));
        }
        DynamicObject[] rows = new HRBaseServiceHelper("hsbs_offersalary").query("salarystditem,amount,currency", filter.toArray());
        List<QuerySalaryAmountRespVal> result = new ArrayList<>(rows.length);
        for (DynamicObject row : rows) {
            result.add(new QuerySalaryAmountRespVal(row.getLong("salarystditem"), row.getBigDecimal("amount"), row.getLong("currency")));
        }
        return new CommonRespDTO<>(result);
    }
}
