package kd.bos.dataentity.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 * 一个实体的一行数据，按字段名存值。
 */
public class DynamicObject {

    private final String entityName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public DynamicObject(String entityName) {
        this.entityName = entityName;
    }

    public Object get(String property) {
        return values.get(property);
    }

    public String getString(String property) {
        Object value = values.get(property);
        return value == null ? null : value.toString();
    }

    public void set(String property, Object value) {
        values.put(property, value);
    }

    /**
     * 替身所用：实体标识
     */
    public String getEntityName() {
        return entityName;
    }

    /**
     * 替身所用：复制本行，存取时不与调用方共用
     */
    public DynamicObject copy() {
        DynamicObject row = new DynamicObject(entityName);
        row.values.putAll(values);
        return row;
    }

    @Override
    public String toString() {
        return entityName + values;
    }
}
