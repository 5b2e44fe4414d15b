package kd.bos.dataentity.resource;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 * 不做多语言，直接给出原文。
 */
public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return args.length == 0 ? text : String.format(text, args);
    }
}
