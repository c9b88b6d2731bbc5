/*
 * Invalidates effective offer letters whose validity time lies within yesterday, but only when the
 * outvalidtime parameter enables it. execute builds a one-day window and loads the matching
 * letters through OfferLetterServiceHelper. It then sets their data status to invalid with one SQL
 * UPDATE that repeats the window and status checks, and clears the letter table's entity cache. No
 * reply status or letter status is checked, and no change message is published.
 */
package kd.tsc.tso.business.domain.offer.task;

import com.google.common.base.Joiner;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * 已拒绝，且超过offer有效期，即拒绝的失效
 * 后台定时任务，更新发放信件数据状态为失效
 */
public class OfferRejectAfterExpirationTask extends AbstractTask {

    private final static Log log = LogFactory.getLog(OfferRejectAfterExpirationTask.class);
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    private OfferParamConfigService offerParamConfigService = OfferParamConfigService.getInstance();

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        log.info("已拒绝且超过offer有效期失效任务");

        // 参数配置:有效期内回复，即关闭，该定时任务
        boolean isInvalid = offerParamConfigService.getInvalidConfig("outvalidtime");
        log.info("【OfferRejectAfterExpirationTask】\"execute\" isInvalid : {} ", isInvalid);
        // With the switch off, execute returns before any query.
        if (!isInvalid) {
            return;
        }

        // Upper bound: yesterday at 23:59:59, with the millisecond field left at the current clock
        // value.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);


        // Lower bound: the start of yesterday, 00:00:00.000. With the inclusive comparisons, a run
        // on day D covers validity times on D-1 only, and letters that expired earlier are not
        // revisited.
        Calendar lowerBound = Calendar.getInstance();
        lowerBound.add(Calendar.DAY_OF_MONTH, -1);  //开始 零点
        lowerBound.set(Calendar.HOUR_OF_DAY, 0);
        lowerBound.set(Calendar.MINUTE, 0);
        lowerBound.set(Calendar.SECOND, 0);
        lowerBound.set(Calendar.MILLISECOND, 0);

        // 查询有效期在前一天内的信件
        QFilter filter = new QFilter("validtime", "<=", calendar.getTime())
                .and(new QFilter("validtime", ">=", lowerBound.getTime()))
                .and(new QFilter("datastatus", "=", OfferLetterDataStatus.TAKE_EFFECT.getCode()))
                .and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));

        // No matches means no UPDATE and no cache clearing, and the IN list is never empty.
        DynamicObject[] dynamicObjects = letterHelper.loadDynamicObjectArray(filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }

        List<Long> letterIds = Arrays.stream(dynamicObjects)
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        // 更新Offer信件为失效状态
        String updateLetterSql = "UPDATE T_TSO_OFFERLETTER SET FDATASTATUSID = ?, FMODIFYTIME = ? where FID IN (" + Joiner.on(",").skipNulls().join(letterIds) + ") " +
                " AND FDATASTATUSID = ? AND FISDELETE = ? AND FVALIDTIME <= ? AND FVALIDTIME >= ?";

        // Order: invalid status and modify time for SET, then effective status, not-deleted code,
        // upper bound and lower bound, matching the WHERE placeholders.
        Object[] values = new Object[]{OfferLetterDataStatus.INVALID.getCode(),
                Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()),
                OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                DeleteEnum.NO_DELETE.getCode(),
                calendar.getTime(),
                lowerBound.getTime()
        };

        log.info("【OfferRejectAfterExpirationTask】\"execute\" updateLetterSql : {} ", updateLetterSql);
        // Runs without an explicit transaction. Letters whose status or validity changed since the
        // load fail the WHERE recheck and stay as they are.
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateLetterSql, values);

        // The SQL bypassed the ORM, so cached letter entities are dropped to keep later loads from
        // seeing the old data status.
        DataEntityCacheManager manager = new DataEntityCacheManager("T_TSO_OFFERLETTER");
        manager.removeByDt();
    }
}
