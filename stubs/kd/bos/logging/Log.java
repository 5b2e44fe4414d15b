package kd.bos.logging;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 */
public interface Log {

    void error(String msg);

    void error(String msg, Throwable t);

    void error(Throwable t);
}
