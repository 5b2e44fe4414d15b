package kd.bos.servicehelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 * 行存于内存，按实体和 id 存放，代替宿主的数据库；与 SaveServiceHelper、QueryServiceHelper 共用。
 */
public class BusinessDataServiceHelper {

    private static final Map<String, Map<Object, DynamicObject>> STORE = new HashMap<>();

    public static DynamicObject newDynamicObject(String entityName) {
        return new DynamicObject(entityName);
    }

    public static DynamicObject loadSingleFromCache(Object pk, String entityName) {
        DynamicObject row = rows(entityName).get(pk);
        return row == null ? null : row.copy();
    }

    public static Map<Object, DynamicObject> loadFromCache(Object[] pks, String entityName) {
        Map<Object, DynamicObject> result = new LinkedHashMap<>();
        for (Object pk : pks) {
            DynamicObject row = loadSingleFromCache(pk, entityName);
            if (row != null) {
                result.put(pk, row);
            }
        }
        return result;
    }

    /**
     * 替身所用：一个实体的全部行，按 id 存放
     */
    public static Map<Object, DynamicObject> rows(String entityName) {
        return STORE.computeIfAbsent(entityName, key -> new LinkedHashMap<>());
    }
}
