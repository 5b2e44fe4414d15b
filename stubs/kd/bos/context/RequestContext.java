package kd.bos.context;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 * 当前请求的上下文，这里全进程一个。
 */
public class RequestContext {

    private static final RequestContext CURRENT = new RequestContext();

    private long currUserId;

    public static RequestContext get() {
        return CURRENT;
    }

    public long getCurrUserId() {
        return currUserId;
    }

    /**
     * 替身所用：宿主登录后设置当前用户
     */
    public void setCurrUserId(long currUserId) {
        this.currUserId = currUserId;
    }
}
