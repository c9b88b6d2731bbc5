/*
 * Invalidates sent, effective offer letters whose validity time ended by the end of yesterday, but
 * only when the outvalidtime parameter enables it. execute checks the switch and loads candidates.
 * Inside one required transaction it then runs a guarded SQL UPDATE to the invalid data status,
 * clears the letter cache and calls asyncMessage. asyncMessage re-reads the letters that are now
 * invalid and publishes one batch of change messages. Any exception in those steps is logged and
 * the transaction is marked for rollback, so execute itself finishes without throwing.
 */
package kd.tsc.tso.business.domain.offer.task;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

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
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.hr.hbp.common.util.HRDBUtil;
import kd.tsc.tso.business.domain.mq.model.OfferChangeModel;
import kd.tsc.tso.business.domain.mq.producer.OfferChangeProducer;
import kd.tsc.tso.business.domain.offer.helper.OfferLetterServiceHelper;
import kd.tsc.tso.business.domain.offer.service.paramconfig.OfferParamConfigService;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * offer有效期内不回复定时任务，offer过期失效
 */
public class OfferNoReplyAfterExpirationTask extends AbstractTask {

    private final static Log log = LogFactory.getLog(OfferNoReplyAfterExpirationTask.class);
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    private OfferParamConfigService offerParamConfigService = OfferParamConfigService.getInstance();
    private static final String[] PROPERTIES = {"offer", "appfile", "letterstatus"};


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        log.info("超过offer有效期未回复任务");

        // 参数配置:在有效期内回复，即关闭，该定时任务
        boolean isInvalid = offerParamConfigService.getInvalidConfig("outvalidtime");
        // With the switch off the task does nothing at all, not even the query.
        if (!isInvalid) {
            return;
        }
        // Validity cutoff: yesterday 23:59:59, with the millisecond field left at the current
        // clock value.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY,23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);


        // This lower bound is applied to the latest reply time, not to the validity time. Only
        // letters whose latest reply time is after the end of the day before yesterday are
        // considered.
        Calendar lowerBound = Calendar.getInstance();
        lowerBound.add(Calendar.DAY_OF_MONTH, -2);
        lowerBound.set(Calendar.HOUR_OF_DAY,23);
        lowerBound.set(Calendar.MINUTE,59);
        lowerBound.set(Calendar.SECOND,59);
        lowerBound.set(Calendar.MILLISECOND, 999);

        // Letters are chosen by validity time, latest reply time, sent status, effective data
        // status and deletion flag. No reply-status condition is included.
        QFilter filter = new QFilter("validtime", "<=", calendar.getTime())
                .and(new QFilter("lastreplytime", ">", lowerBound.getTime()))
                .and(new QFilter("letterstatus", "=", OfferLetterStatus.ALR_SEND.getCode()))
                .and(new QFilter("datastatus", "=", OfferLetterDataStatus.TAKE_EFFECT.getCode()))
                .and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));

        // An empty result ends the run before any transaction is opened and keeps the IN list
        // non-empty.
        DynamicObject[] dynamicObjects = letterHelper.loadDynamicObjectArray(filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }

        List<Long> letterIds = Arrays.stream(dynamicObjects)
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        // 更新Offer信件为失效状态
        String updateLetterSql = "UPDATE T_TSO_OFFERLETTER SET FDATASTATUSID = ?, FMODIFYTIME = ? where FID IN (" + Joiner.on(",").skipNulls().join(letterIds) + ")" +
                " AND FSTATUSID = ? AND FDATASTATUSID = ? AND FISDELETE = ? AND FVALIDTIME <= ?";

        // The SET values come first (invalid status, then modify time), followed by the WHERE
        // values: sent status, effective status, not-deleted code and the same validity cutoff.
        // The recheck leaves letters that changed since the load untouched.
        Object[] values = new Object[]{OfferLetterDataStatus.INVALID.getCode(),
                Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()),
                OfferLetterStatus.ALR_SEND.getCode(),
                OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                DeleteEnum.NO_DELETE.getCode(),
                calendar.getTime()
        };

        // The UPDATE, cache clearing and messaging share one required transaction, so a failure in
        // any of them lets markRollback undo the status change.
        try (TXHandle tx = TX.required()) {
            try {
                HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateLetterSql, values);
                DataEntityCacheManager manager = new DataEntityCacheManager("T_TSO_OFFERLETTER");
                manager.removeByDt();
                // 发送offer变更消息
                this.asyncMessage(letterIds);
            } catch (Exception e) {
                // The error is logged rather than rethrown, so the scheduler sees a normal finish.
                // The rollback mark then discards the update.
                log.error("【OfferNotSentAfterExpirationTask】execute error :", e);
                tx.markRollback();
            }
        }
    }

    /**
     * 异步发送offer更新消息
     *
     * @param letterIds 信件id
     */
    private void asyncMessage(List<Long> letterIds) {
        // Messages are limited to ids whose data status now reads invalid, that is, letters the
        // guarded UPDATE actually changed.
        QFilter filter = new QFilter("datastatus", "=", OfferLetterDataStatus.INVALID.getCode())
                .and(new QFilter("id", "in", letterIds));
        String selectProperties = Joiner.on(',').join(PROPERTIES);
        DynamicObject[] dynamicObjects = letterHelper.query(selectProperties, filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }

        List<OfferChangeModel> modelList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            long appfileId = dynamicObject.getDynamicObject("appfile").getLong("id");
            long offerId = dynamicObject.getLong("offer.id");

            // The message reports the overdue reply status code, while the change made by this
            // task is to the data status.
            OfferChangeModel offerChangeModel = new OfferChangeModel(appfileId, OfferLetterReplyStatus.ALR_OUTTIME.getCode(), offerId);
            modelList.add(offerChangeModel);
        }
        // 发送offer变更消息
        OfferChangeProducer.sendOfferChangeBatch(modelList);
    }
}
