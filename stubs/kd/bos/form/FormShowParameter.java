package kd.bos.form;

/**
 * 平台替身：代替宿主 kd.bos 的同名类，仅供在此编译和运行。
 */
public class FormShowParameter {

    private final OpenStyle openStyle = new OpenStyle();
    private String formId;
    private CloseCallBack closeCallBack;

    public OpenStyle getOpenStyle() {
        return openStyle;
    }

    public String getFormId() {
        return formId;
    }

    public void setFormId(String formId) {
        this.formId = formId;
    }

    public CloseCallBack getCloseCallBack() {
        return closeCallBack;
    }

    public void setCloseCallBack(CloseCallBack closeCallBack) {
        this.closeCallBack = closeCallBack;
    }
}
