package kd.bos.servicehelper.parameter;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.param.AppParam;
import kd.bos.orm.query.QFilter;
import standin.Orm;

/**
 * Host platform stand-in: application parameters, read from the rows of {@code bos_appparam}. A
 * row of the parameter's organisation wins over a row of org 0, which holds for every
 * organisation. A whole number is returned as an Integer, any other value as its text; null when
 * there is no row.
 */
public class SystemParamServiceHelper {

    public static Object loadAppParameterFromCache(AppParam param, String key) {
        long org = param.getOrgId() == null ? 0L : param.getOrgId();
        List<DynamicObject> rows = Orm.load("bos_appparam", new QFilter[]{
                new QFilter("appid", "=", param.getAppId()), new QFilter("paramkey", "=", key),
                new QFilter("org", "in", new Long[]{org, 0L})}, "org desc");
        if (rows.isEmpty()) {
            return null;
        }
        String value = rows.get(0).getString("paramvalue");
        return value != null && value.trim().matches("-?\\d{1,9}") ? Integer.valueOf(value.trim()) : value;
    }
}
