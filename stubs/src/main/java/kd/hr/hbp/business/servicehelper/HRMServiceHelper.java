package kd.hr.hbp.business.servicehelper;

import com.alibaba.fastjson.JSON;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import standin.Orm;

/**
 * Host platform stand-in: calls services of other HR applications by name. The only one here is
 * a replacement of the candidate service of hrmp/hcf, over the rows of {@code hcf_candidate}
 * (appfile, name, data = the saved map as JSON): {@code isExistCandidateByAppFileId(Long)} gives
 * whether the application file has a candidate; {@code saveOrUpdateCandidate(Map)} inserts or
 * updates the candidate of the map's "appFileId" (or "appfileId") and gives its id. Any other
 * service or method throws.
 */
public class HRMServiceHelper {

    private static final String ENTITY = "hcf_candidate";

    public static Object invokeBizService(String cloud, String app, String service, String method, Object... args) {
        if ("hrmp".equals(cloud) && "hcf".equals(app) && "IHCFService".equals(service)) {
            if ("isExistCandidateByAppFileId".equals(method)) {
                return candidate(toLong(args[0])) != null;
            }
            if ("saveOrUpdateCandidate".equals(method)) {
                return saveOrUpdateCandidate((Map<?, ?>) args[0]);
            }
        }
        throw new IllegalArgumentException("no service " + cloud + "/" + app + "/" + service + "." + method);
    }

    private static Long saveOrUpdateCandidate(Map<?, ?> map) {
        Object appFile = map.get("appFileId") != null ? map.get("appFileId") : map.get("appfileId");
        if (appFile == null) {
            throw new IllegalArgumentException("candidate without appFileId: " + map);
        }
        DynamicObject row = candidate(toLong(appFile));
        if (row == null) {
            row = Orm.newObject(ENTITY);
            row.set("appfile", toLong(appFile));
        }
        if (map.get("name") != null) {
            row.set("name", map.get("name").toString());
        }
        row.set("data", JSON.toJSONString(map));
        Orm.save(row);
        return row.getLong("id");
    }

    private static DynamicObject candidate(long appFileId) {
        List<DynamicObject> rows = Orm.load(ENTITY, new QFilter[]{new QFilter("appfile", "=", appFileId)}, null);
        return rows.isEmpty() ? null : rows.get(0);
    }

    private static long toLong(Object v) {
        return v instanceof Number ? ((Number) v).longValue() : Long.parseLong(v.toString());
    }
}
