package kd.bos.servicehelper.workflow;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.workflow.api.BizProcessStatus;
import standin.Orm;

/**
 * Host platform stand-in: workflow queries over the rows of {@code wf_procdef} (entity: a process
 * is defined for it) and {@code wf_procstatus} (businesskey, processstatus).
 */
public class WorkflowServiceHelper {

    public static Boolean existProcDefByEntityNumber(String entity) {
        return Orm.count("wf_procdef", new QFilter[]{new QFilter("entity", "=", entity)}) > 0;
    }

    /** The process statuses of each business key that has any, in the order of their rows. */
    public static Map<String, List<BizProcessStatus>> getBizProcessStatus(String[] businessKeys) {
        Map<String, List<BizProcessStatus>> result = new LinkedHashMap<>();
        for (DynamicObject row : Orm.load("wf_procstatus",
                new QFilter[]{new QFilter("businesskey", "in", businessKeys)}, null)) {
            result.computeIfAbsent(row.getString("businesskey"), k -> new ArrayList<>())
                    .add(new BizProcessStatus(row.getString("processstatus")));
        }
        return result;
    }

    /** Ends the running process of a business object: its process status rows are removed. */
    public static void abandon(String businessKey) {
        for (DynamicObject row : Orm.load("wf_procstatus",
                new QFilter[]{new QFilter("businesskey", "=", businessKey)}, null)) {
            Orm.delete("wf_procstatus", row.getPkValue());
        }
    }
}
