package kd.bos.servicehelper.operation;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 * 没有 id 的行取一个新 id。
 */
public class SaveServiceHelper {

    private static final AtomicLong NEXT_ID = new AtomicLong(1);

    public static void save(DynamicObject[] rows) {
        for (DynamicObject row : rows) {
            if (row.get("id") == null) {
                row.set("id", NEXT_ID.getAndIncrement());
            }
            BusinessDataServiceHelper.rows(row.getEntityName()).put(row.get("id"), row.copy());
        }
    }

    public static void update(DynamicObject row) {
        save(new DynamicObject[]{row});
    }
}
