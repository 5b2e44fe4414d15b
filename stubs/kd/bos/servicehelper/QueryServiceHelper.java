package kd.bos.servicehelper;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 * 只认 "=" 条件。
 */
public class QueryServiceHelper {

    public static DynamicObject queryOne(String entityName, String selectFields, QFilter[] filters) {
        for (DynamicObject row : BusinessDataServiceHelper.rows(entityName).values()) {
            if (matches(row, filters)) {
                DynamicObject result = new DynamicObject(entityName);
                for (String field : selectFields.split(",")) {
                    result.set(field.trim(), row.get(field.trim()));
                }
                return result;
            }
        }
        return null;
    }

    private static boolean matches(DynamicObject row, QFilter[] filters) {
        for (QFilter filter : filters) {
            // Operators other than "=" match no row here, giving null; the platform evaluates them
            // against the data.
            if (!"=".equals(filter.getCP()) || !Objects.equals(row.get(filter.getProperty()), filter.getValue())) {
                return false;
            }
        }
        return true;
    }
}
