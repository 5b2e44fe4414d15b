package kd.bos.form;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 */
public enum ShowType {
    Modal
}
