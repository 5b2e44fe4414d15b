/*
 * Controls a disclaimer gate around one shared parameter record. disclaimerStatus reads that
 * record from cache to tell whether the disclaimer has been accepted. showDisclaimer opens the
 * modal disclaimer form, and acceptDisclaimer writes an acceptance log and sets the same record to
 * accepted. The two isNewsAndEnabled overloads scan schema rule JSON for an enabled decision whose
 * match type is news, which lets callers decide whether the gate applies at all.
 */
package kd.data.idi.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 免责声明控制工具类
 */
public class IDIDisclaimerUtil {

    private static final String FormId_IDI_DISCLAIMER = "idi_disclaimer";
    private static final String CLOSED_CALLBACK_DISCLAIMER = "closedCallbackDisclaimer";

    private static final String KEY_PARAM_KEY = "param_key";
    private static final String KEY_PARAM_VAL = "param_val";
    private static final String KEY_PARAM_DESC = "param_desc";
    private static final String FormId_IDI_PARAM_CONFIG = "idi_param_config";
    /**
     * Primary key of the single parameter record that both disclaimerStatus and acceptDisclaimer
     * load.
     */
    private static final Long ID_DISCLAIMER = 1330244124133102592L;

    private static final String FormId_IDI_ACCEPT_LOG = "idi_accept_log";
    private static final String KEY_NUMBER = "number";
    private static final String KEY_ACCEPTOR = "acceptor";
    private static final String KEY_ACCEPTTYPE = "accepttype";
    private static final String KEY_CONTENT = "content";

    private static final String KEY_ENABLE = "enable";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_MATCH_TYPE = "matchType";
    private static final String TYPE_NEWS = "news";


    /**
     * 判断免责声明的状态，是否需要接受免责声明，返回true表示已接受
     *
     * @return 返回true表示已接受
     */
    public static boolean disclaimerStatus() {
        DynamicObject paramConfig = BusinessDataServiceHelper.loadSingleFromCache(ID_DISCLAIMER, FormId_IDI_PARAM_CONFIG);

        // A missing record counts as accepted. Otherwise parseBoolean ignores case, so the stored
        // "True" reads as true, and any other value, including null, reads as false.
        return paramConfig == null || Boolean.parseBoolean(paramConfig.getString(KEY_PARAM_VAL));
    }


    /**
     * 是否要信息获取并且启用了信息获取
     */
    public static boolean isNewsAndEnabled(Object[] ids) {
        if (ids != null && ids.length > 0) {
            Map<Object, DynamicObject> schemas = BusinessDataServiceHelper.loadFromCache(ids, "idi_schema");
            for (DynamicObject schemaDo : schemas.values()) {
                // Schemas whose enable field equals "1" are skipped. The first remaining schema
                // whose rule_tag passes the string overload ends the loop with true.
                if ("1".equals(schemaDo.getString(KEY_ENABLE))) continue;
                String schemaConfigStr = schemaDo.getString("rule_tag");
                if (isNewsAndEnabled(schemaConfigStr)) return true;
            }
        }
        return false;
    }


    public static boolean isNewsAndEnabled(String ruleJson) {
        if (StringUtils.isNotEmpty(ruleJson)) {

            // Expects an object with an "area" array in which each area holds a "decision" array.
            // Returns true as soon as any decision has matchType "news" (in any case) with enabled
            // set to true. Empty input, or a missing or empty array at either level, gives false.
            JSONObject schemaConfig = JSONObject.parseObject(ruleJson);
            if (schemaConfig != null) {
                JSONArray areaArray = schemaConfig.getJSONArray("area");
                if (areaArray != null && !areaArray.isEmpty()) {
                    for (int i = 0; i < areaArray.size(); i++) {
                        JSONObject area = areaArray.getJSONObject(i);
                        JSONArray decisionArray = area.getJSONArray("decision");
                        if (decisionArray != null && !decisionArray.isEmpty()) {
                            for (int k = 0; k < decisionArray.size(); k++) {
                                JSONObject decision = decisionArray.getJSONObject(k);
                                if (TYPE_NEWS.equalsIgnoreCase(decision.getString(KEY_MATCH_TYPE)) && decision.getBoolean(KEY_ENABLED)) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }

        }
        return false;
    }


    /**
     * 展示免责声明页面
     */
    public static void showDisclaimer(IFormView view, AbstractFormPlugin plugin) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.getOpenStyle().setShowType(ShowType.Modal);
        parameter.setFormId(FormId_IDI_DISCLAIMER);
        // When the modal closes, the plugin receives a close callback tagged with this key, and
        // that callback is where the plugin learns the user's answer.
        parameter.setCloseCallBack(new CloseCallBack(plugin, CLOSED_CALLBACK_DISCLAIMER));
        view.showForm(parameter);
    }


    /**
     * 接受免责声明，保存日志，更新参数
     */
    public static void acceptDisclaimer() {
        DynamicObject acceptDyo = BusinessDataServiceHelper.newDynamicObject(FormId_IDI_ACCEPT_LOG);
        // Assumes the parameter record exists, because its param_key and param_desc are copied
        // straight into the log as number and content.
        DynamicObject paramConfig = BusinessDataServiceHelper.loadSingleFromCache(ID_DISCLAIMER, FormId_IDI_PARAM_CONFIG);
        // 填充日志信息
        acceptDyo.set(KEY_NUMBER, paramConfig.get(KEY_PARAM_KEY));
        // The current request user is recorded as the acceptor, by id.
        acceptDyo.set("acceptor_id", RequestContext.get().getCurrUserId());
        acceptDyo.set(KEY_ACCEPTTYPE, "1");
        acceptDyo.set(KEY_CONTENT, paramConfig.get(KEY_PARAM_DESC));

        // The value is set before either save. The log is saved first and the record is updated
        // after it; from then on disclaimerStatus returns true.
        paramConfig.set(KEY_PARAM_VAL, "True");
        SaveServiceHelper.save(new DynamicObject[]{acceptDyo});
        SaveServiceHelper.update(paramConfig);
    }


}
