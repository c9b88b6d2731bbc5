/*
 * Moves offer letters that are still waiting to be sent past their latest send time, up to the end
 * of yesterday, into the not-sent-overdue letter status. execute loads candidates through
 * OfferLetterServiceHelper and updates them with one SQL statement guarded by the same waiting and
 * not-deleted conditions. It then clears the letter cache and calls asyncMessage, which re-reads
 * the letters now in that status and publishes one batch of change messages. There is no lower
 * bound on the send time, so an older letter that is still waiting is caught by the next run.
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
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterStatus;
import kd.tsc.tsrbd.common.constants.TSCBaseConstants;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * Offer超过最晚发送时间定时任务
 */
public class OfferLatestSendDateExceededTask extends AbstractTask {

    private final static Log log = LogFactory.getLog(OfferLatestSendDateExceededTask.class);
    private final OfferLetterServiceHelper letterHelper = OfferLetterServiceHelper.getInstance();
    private static final String[] PROPERTIES = {"offer", "appfile", "letterstatus"};

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> map) throws KDException {
        log.info("超过最晚发送日期未发送任务");

        // The cutoff is yesterday at 23:59:59, with the millisecond field left at the current
        // clock value. For a run on day D, letters due at or before that moment on D-1 qualify.
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE,59);
        calendar.set(Calendar.SECOND,59);

        // 查询最晚发送日期在前一天结束前且仍未发送的信件
        QFilter filter = new QFilter("lastsendtime", "<=", calendar.getTime())
                .and(new QFilter("letterstatus", "=", OfferLetterStatus.PRE_SEND.getCode()))
                .and(new QFilter("datastatus", "=", OfferLetterDataStatus.DEFAULT.getCode()))
                .and(new QFilter("isdelete", "=", DeleteEnum.NO_DELETE.getCode()));

        // Nothing due means no UPDATE and no messages, and the IN list below is never empty.
        DynamicObject[] dynamicObjects = letterHelper.loadDynamicObjectArray(filter.toArray());
        if (dynamicObjects == null || dynamicObjects.length == 0) {
            return;
        }

        List<Long> letterIds = Arrays.stream(dynamicObjects).map(dynamicObject -> dynamicObject.getLong("id"))
                .collect(Collectors.toList());
        // The WHERE clause rechecks the waiting status, the deletion flag and the same cutoff, so
        // a letter sent or deleted after the load is not overwritten. The data status is not
        // rechecked here.
        String sql = "UPDATE T_TSO_OFFERLETTER SET FSTATUSID = ?, FMODIFYTIME = ? where FID IN (" + Joiner.on(",").skipNulls().join(letterIds) + ")" +
                " AND FSTATUSID = ? AND  FISDELETE = ? AND FLASTSENDTIME <= ?";
        // Values follow placeholder order: the new status and modify time for SET, then the
        // waiting status code, the not-deleted code and the cutoff for WHERE.
        Object[] values  = new Object[]{
                OfferLetterStatus.NOSEND_OUTTIME.getCode(),
                Date.from(LocalDateTime.now().atZone(ZoneId.systemDefault()).toInstant()),
                OfferLetterStatus.PRE_SEND.getCode(), DeleteEnum.NO_DELETE.getCode(), calendar.getTime()
        };
        log.info("【OfferLatestSendDateExceededTask】\"execute\" sql : {} ", sql);
        HRDBUtil.update(TSCBaseConstants.DB_ROUTE_TSC, sql, values);
        // The SQL bypassed the ORM, so cached letter entities are dropped.
        DataEntityCacheManager manager = new DataEntityCacheManager("T_TSO_OFFERLETTER");
        manager.removeByDt();

        // 发送offer变更消息
        this.asyncMessage(letterIds);
    }

    /**
     * 异步发送offer更新消息
     * @param letterIds 信件id
     */
    private void asyncMessage(List<Long> letterIds) {
        // Only letters that actually reached the not-sent-overdue status are messaged, which
        // leaves out rows the guarded UPDATE skipped.
        QFilter filter = new QFilter("letterstatus", "=", OfferLetterStatus.NOSEND_OUTTIME.getCode())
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

            // The status argument here is a letter status code, whereas the reply task passes a
            // reply status code.
            OfferChangeModel offerChangeModel = new OfferChangeModel(appfileId, OfferLetterStatus.NOSEND_OUTTIME.getCode(), offerId);
            modelList.add(offerChangeModel);
        }
        // 发送offer变更消息
        OfferChangeProducer.sendOfferChangeBatch(modelList);
    }
}
