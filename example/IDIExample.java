/*
 * Seeds a parameter row and one schema row in the shared in-memory entity store, sets the current
 * user, then runs IDIDisclaimerUtil through reading the status, checking schema 100, opening the
 * disclaimer form and accepting it, printing each result. Accepting must come after setCurrUserId,
 * because the final query finds the accept log by acceptor_id 10001.
 */
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.data.idi.util.IDIDisclaimerUtil;

/**
 * 示例：宿主一方放入参数行和方案行、设置登录用户，再走一遍免责声明流程。
 */
public class IDIExample {

    public static void main(String[] args) {
        DynamicObject param = BusinessDataServiceHelper.newDynamicObject("idi_param_config");
        param.set("id", 1330244124133102592L);
        param.set("param_key", "disclaimer");
        param.set("param_desc", "免责声明");
        // The tests expect a row saved with "False" to make disclaimerStatus read false, and true
        // again after acceptDisclaimer.
        param.set("param_val", "False");
        DynamicObject schema = BusinessDataServiceHelper.newDynamicObject("idi_schema");
        schema.set("id", 100L);
        schema.set("enable", "0");
        schema.set("rule_tag", "{\"area\":[{\"decision\":[{\"matchType\":\"news\",\"enabled\":true}]}]}");
        SaveServiceHelper.save(new DynamicObject[]{param, schema});
        RequestContext.get().setCurrUserId(10001L);

        System.out.println("disclaimerStatus: " + IDIDisclaimerUtil.disclaimerStatus());
        System.out.println("isNewsAndEnabled: " + IDIDisclaimerUtil.isNewsAndEnabled(new Object[]{100L}));
        // The view can be a lambda because IFormView has one method; it prints the form parameters
        // instead of opening a form.
        IDIDisclaimerUtil.showDisclaimer(parameter -> System.out.println("showForm: " + parameter.getFormId() + " "
                + parameter.getOpenStyle().getShowType() + " " + parameter.getCloseCallBack().getActionId()),
                new AbstractFormPlugin() { });
        IDIDisclaimerUtil.acceptDisclaimer();
        System.out.println("disclaimerStatus: " + IDIDisclaimerUtil.disclaimerStatus());
        System.out.println("accept log: " + QueryServiceHelper.queryOne("idi_accept_log",
                "id, number, acceptor_id, accepttype, content", new QFilter[]{new QFilter("acceptor_id", "=", 10001L)}));
    }
}
