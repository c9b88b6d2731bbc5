/*
 * Marks sent offer letters as reply-overdue when their latest reply time fell on the previous day
 * and they are still awaiting a reply. It can also invalidate those letters. execute builds a
 * one-day time window and loads the matching letters through OfferLetterServiceHelper. It rewrites
 * them with one SQL UPDATE whose WHERE clause repeats the status checks, clears the letter table's
 * entity cache and passes the ids to asyncMessage. asyncMessage re-reads the letters that now
 * carry the overdue reply status and publishes one batch of change messages. A letter is picked up
 * only by the run on the day after its latest reply date.
 */
package kd.tsc.tso.business.domain.offer.task;

import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.Calendar;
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
import kd.bos.service.KDDateUtils;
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
 * offer 超过最晚回复时间定时任务
 */
public class OfferLatestReplyDateExceededTask extends AbstractTask {

    private final static Log log = LogFactory.getLog(OfferLatestReplyDateExceededTask.class);
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    private OfferParamConfigService offerParamConfigService = OfferParamConfigService.getInstance();
    /**
     * Properties read back when building change messages; only appfile and offer are used below.
     */
    private static final String[] PROPERTIES = {"offer", "appfile", "letterstatus"};


    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {

        log.info("超过最晚回复日期未回复任务");

        // Upper bound is the end of yesterday: for a run at any time on day D this is D-1
        // 23:59:59.999.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);  // 当前日期1天前
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);
        calendar.set(Calendar.MILLISECOND, 999);


        // Lower bound is the end of the day before yesterday. With the strict < and > comparisons
        // below, only latest reply times after D-2 23:59:59.999 and before D-1 23:59:59.999 match.
        Calendar lowerBound = Calendar.getInstance();
        lowerBound.add(Calendar.DAY_OF_MONTH, -2);  // 两天之前
        lowerBound.set(Calendar.HOUR_OF_DAY, 23);
        lowerBound.set(Calendar.MINUTE,59);
        lowerBound.set(Calendar.SECOND,59);
        lowerBound.set(Calendar.MILLISECOND, 999);

        // Validity time written when letters are invalidated: now minus one day, keeping the
        // current time of day rather than truncating it like the bounds.
        Calendar validTime = Calendar.getInstance();
        validTime.add(Calendar.DAY_OF_MONTH, -1);

        // 今天 和 截至时间比，大于，则代表超最晚回复，任务前一天查询最晚回复日期为前一天(昨天结束时间)
        QFilter filter = new QFilter("lastreplytime", "<", calendar.getTime())
                .and(new QFilter("lastreplytime", ">", lowerBound.getTime()))
                .and(new QFilter("letterstatus", "=", OfferLetterStatus.ALR_SEND.getCode()))
                .and(new QFilter("replystatus", "=", OfferLetterReplyStatus.PRE_REPLY.getCode()))
                .and(new QFilter("datastatus", "=", OfferLetterDataStatus.TAKE_EFFECT.getCode()))
                .and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));

        // When nothing matches, no UPDATE runs and no message is sent. This also keeps the IN list
        // below from being empty.
        DynamicObject[] dynamicObjects = letterHelper.loadDynamicObjectArray(filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }

        // Starts as the current effective status, so without the invalidation switch the UPDATE
        // writes the same data status back.
        long letterDataStatus = OfferLetterDataStatus.TAKE_EFFECT.getCode();
        // Parameter switch deciding whether an overdue letter also becomes invalid and gets a
        // validity time.
        boolean isInvalid = offerParamConfigService.getInvalidConfig("noreplayouttime");
        log.info("【OfferLatestReplyDateExceededTask】\"execute\" isInvalid : {} ", isInvalid);
        List<Long> letterIds = Arrays.stream(dynamicObjects)
                .map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());

        // Direct SQL on the letter table. Values are bound in placeholder order, SET part first,
        // then WHERE part.
        String updateSetSql = "UPDATE T_TSO_OFFERLETTER SET FREPLYSTATUSID = ?, FDATASTATUSID = ?, FMODIFYTIME = ? ";
        // Ids come from getLong, so the IN list holds plain numbers. The repeated sent, effective,
        // not-deleted and awaiting-reply conditions leave untouched any letter that changed
        // between the load and this statement.
        String updateWhereSql = " where FID IN (" + Joiner.on(",").skipNulls().join(letterIds) + ") AND FSTATUSID = ?  AND FDATASTATUSID = ? AND FISDELETE = ? AND FREPLYSTATUSID = ?";
        Object[] values;
        if (isInvalid) {
            // 不回复情况 ,则认为offer失效
            letterDataStatus = OfferLetterDataStatus.INVALID.getCode();
            // The extra SET placeholder is appended before the WHERE part, so validTime must be
            // fourth in the values array, after the modify time and before the four WHERE values.
            updateSetSql += ", FVALIDTIME = ?";
            values = new Object[]{
                    OfferLetterReplyStatus.ALR_OUTTIME.getCode(),
                    letterDataStatus,
                    KDDateUtils.now(),
                    validTime.getTime(),
                    OfferLetterStatus.ALR_SEND.getCode(),
                    OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                    DeleteEnum.NO_DELETE.getCode(),
                    OfferLetterReplyStatus.PRE_REPLY.getCode()
            };
        } else {
            // Same order without a validity time: reply status, data status and modify time, then
            // the sent, effective, not-deleted and awaiting-reply codes.
            values = new Object[]{
                    OfferLetterReplyStatus.ALR_OUTTIME.getCode(),
                    letterDataStatus,
                    KDDateUtils.now(),
                    OfferLetterStatus.ALR_SEND.getCode(),
                    OfferLetterDataStatus.TAKE_EFFECT.getCode(),
                    DeleteEnum.NO_DELETE.getCode(),
                    OfferLetterReplyStatus.PRE_REPLY.getCode()
            };
        }

        String updateLetterSql = updateSetSql + updateWhereSql;
        log.info("【OfferLatestReplyDateExceededTask】\"execute\" updateLetterSql : {} ", updateLetterSql);
        // The update's return value is not read, which is why asyncMessage re-queries to find the
        // letters that actually changed.
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, updateLetterSql, values);
        // The UPDATE bypasses the ORM, so cached letter entities are dropped to keep later loads
        // from returning the old statuses.
        DataEntityCacheManager manager = new DataEntityCacheManager("T_TSO_OFFERLETTER");
        manager.removeByDt();

        // 发送offer变更消息
        asyncMessage(letterIds);
    }

    /**
     * Publishes messages only for ids whose reply status now reads overdue, so letters skipped by
     * the guarded UPDATE produce no message.
     */
    private void asyncMessage(List<Long> letterIds) {
        QFilter filter = new QFilter("replystatus", "=", OfferLetterReplyStatus.ALR_OUTTIME.getCode())
                .and(new QFilter("id", "in", letterIds));
        String selectProperties = Joiner.on(',').join(PROPERTIES);
        DynamicObject[] dynamicObjects = letterHelper.query(selectProperties, filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }

        List<OfferChangeModel> modelList = Lists.newArrayListWithExpectedSize(dynamicObjects.length);
        for (DynamicObject dynamicObject : dynamicObjects) {
            // Each model carries the application file id, the overdue reply status code and the
            // offer id.
            long appfileId = dynamicObject.getDynamicObject("appfile").getLong("id");
            long offerId = dynamicObject.getLong("offer.id");

            OfferChangeModel offerChangeModel = new OfferChangeModel(appfileId, OfferLetterReplyStatus.ALR_OUTTIME.getCode(), offerId);
            modelList.add(offerChangeModel);
        }
        // 发送offer变更消息
        OfferChangeProducer.sendOfferChangeBatch(modelList);
    }
}
