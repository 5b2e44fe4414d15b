package kd.bos.logging;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 * 日志写到标准错误。
 */
public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new Log() {
            @Override
            public void error(String msg) {
                System.err.println("ERROR " + clazz.getName() + " - " + msg);
            }

            @Override
            public void error(String msg, Throwable t) {
                error(msg);
                t.printStackTrace();
            }

            @Override
            public void error(Throwable t) {
                error(String.valueOf(t.getMessage()), t);
            }
        };
    }
}
