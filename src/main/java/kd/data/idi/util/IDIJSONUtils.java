/*
 * Thin wrappers over fastjson that serialize objects and parse JSON text into a typed object or a
 * typed list.
 */
package kd.data.idi.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.util.List;

public class IDIJSONUtils {

    /**
     * 解析循环引用的json，转为字符串
     */
    public static String toJsonString(Object data){
        // With circular-reference detection turned off, an object that appears more than once is
        // written out in full each time rather than as a $ref reference.
        return JSON.toJSONString(data, SerializerFeature.DisableCircularReferenceDetect);
    }

    /**
     * 转换 json 字符串为 List
     *
     * @param json  字符串
     * @param clazz List 属性类型
     * @return List
     */
    public static <T> List<T> jsonCastToList(String json, Class<T> clazz) {
        return JSON.parseArray(json, clazz);
    }

    /**
     * 将json 字符串解析为 指定的类
     */
    public static <T> T cast(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}
