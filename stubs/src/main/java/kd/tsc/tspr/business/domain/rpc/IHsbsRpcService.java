package kd.tsc.tspr.business.domain.rpc;

import java.util.List;

import kd.tsc.tspr.common.dto.request.hsbs.QuerySalaryAmountReqDTO;
import kd.tsc.tspr.common.dto.response.CommonRespDTO;
import kd.tsc.tspr.common.dto.response.hsbs.QuerySalaryAmountRespVal;

/**
 * Replacement of the sibling application's remote service of the salary standard application (not to
 * be had here).
 */
public interface IHsbsRpcService {

    /** The salary amounts of the request's offer. */
    CommonRespDTO<List<QuerySalaryAmountRespVal>> querySalaryAmount(QuerySalaryAmountReqDTO req);
}
