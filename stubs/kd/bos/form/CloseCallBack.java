package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 */
public class CloseCallBack {

    private final AbstractFormPlugin plugin;
    private final String actionId;

    public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
        this.plugin = plugin;
        this.actionId = actionId;
    }

    public String getActionId() {
        return actionId;
    }
}
