/*
 * Soft-deletes entry records and unlinks them from their application files during the delete
 * operation. onPreparePropertys adds the fields that beginOperationTransaction later reads and
 * writes. Inside the transaction, each record gets its delete flag set instead of being removed,
 * and every application file it points to has its back-reference cleared.
 */
package kd.tsc.tso.opplugin.web.inductioninfo;

import java.util.Arrays;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.AddValidatorsEventArgs;
import kd.bos.entity.plugin.PreparePropertysEventArgs;
import kd.bos.entity.plugin.args.BeginOperationTransactionArgs;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.opplugin.web.HRDataBaseOp;
import kd.tsc.tsrbs.common.enums.DeleteEnum;

/**
 * 入职信息操作插件
 */
public class InductionInfoOp extends HRDataBaseOp {

    @Override
    public void onAddValidators(final AddValidatorsEventArgs e) {
        super.onAddValidators(e);
    }

    @Override
    public void onPreparePropertys(final PreparePropertysEventArgs e) {
        super.onPreparePropertys(e);
        // Without these keys the loaded entities would lack isdelete and appfile, which
        // beginOperationTransaction writes and reads.
        e.getFieldKeys().add("inductionstatus");
        e.getFieldKeys().add("isdelete");
        e.getFieldKeys().add("appfile");
    }

    @Override
    public void beginOperationTransaction(BeginOperationTransactionArgs e) {
        super.beginOperationTransaction(e);
        String operationKey = e.getOperationKey();
        // Only the delete operation key does the work below; any other key just runs the base
        // transaction step.
        if (HRStringUtils.equals(operationKey, "delete")) {
            DynamicObject[] dataEntities = e.getDataEntities();
            // The delete flag is set on every selected record, so a deleted record stays stored
            // but is marked deleted.
            Arrays.stream(dataEntities).forEach(dataEntity -> dataEntity.set("isdelete", DeleteEnum.DELETE.getCode()));
            //员工入职受聘信息同步
            Set<Long> appFileIds =
                    Arrays.stream(dataEntities)
                            .filter(dy -> dy.getLong("appfile.id") != 0)
                            .map(dy -> dy.getLong("appfile.id"))
                            .collect(Collectors.toSet());
            HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
            QFilter qFilter = new QFilter("id", "in", appFileIds);
            DynamicObject[] appfileDys = serviceHelper.query("id,inductioninfo", new QFilter[]{qFilter});
            // Setting the link id to 0 detaches each file from its entry record.
            Arrays.stream(appfileDys).forEach(appfileDy -> appfileDy.set("inductioninfo_id", 0L));
            HRBaseServiceHelper inductionInfoHelper = new HRBaseServiceHelper("tso_inductioninfo");
            // The flagged entry records are saved first, then the unlinked application files.
            inductionInfoHelper.update(dataEntities);
            serviceHelper.update(appfileDys);
        }
    }
}
