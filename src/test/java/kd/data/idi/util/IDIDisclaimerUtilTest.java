/*
 * Exercises IDIDisclaimerUtil against rows in the static in-memory store: the status parameter
 * row, schema rows holding rule JSON, the disclaimer form request and the accept log. Only
 * idi_param_config is cleared before each test, so schema rows, log rows and the process-wide
 * current user carry over between tests.
 */
package kd.data.idi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class IDIDisclaimerUtilTest {

    private static final String NEWS_RULE = "{\"area\":[{\"decision\":[{\"matchType\":\"other\",\"enabled\":true},{\"matchType\":\"NEWS\",\"enabled\":true}]}]}";

    @BeforeEach
    void noParameterRow() {
        BusinessDataServiceHelper.rows("idi_param_config").clear();
    }

    /**
     * Saves one row under the given id and replaces any row already stored under that id;
     * fieldsAndValues alternates name and value, so an odd count fails with
     * ArrayIndexOutOfBoundsException.
     */
    private static void save(String entity, Object id, String... fieldsAndValues) {
        DynamicObject row = BusinessDataServiceHelper.newDynamicObject(entity);
        row.set("id", id);
        for (int i = 0; i < fieldsAndValues.length; i += 2) {
            row.set(fieldsAndValues[i], fieldsAndValues[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{row});
    }

    @Test
    void statusFromParameterRow() {
        // After the per-test clear there is no parameter row, and the status then reads as true.
        assertTrue(IDIDisclaimerUtil.disclaimerStatus());
        save("idi_param_config", 1330244124133102592L, "param_val", "False");
        assertFalse(IDIDisclaimerUtil.disclaimerStatus());
    }

    @Test
    void newsAndEnabledFromRuleJson() {
        assertTrue(IDIDisclaimerUtil.isNewsAndEnabled(NEWS_RULE));
        // Only the last decision is followed by "}]", so this disables just the NEWS entry and
        // leaves "other" enabled; the expected false means an enabled non-news decision does not
        // satisfy the check.
        assertFalse(IDIDisclaimerUtil.isNewsAndEnabled(NEWS_RULE.replace("true}]", "false}]")));
        assertFalse(IDIDisclaimerUtil.isNewsAndEnabled("{\"area\":[]}"));
        assertFalse(IDIDisclaimerUtil.isNewsAndEnabled(""));
    }

    @Test
    void newsAndEnabledOverSchemaRows() {
        save("idi_schema", 11L, "enable", "0", "rule_tag", NEWS_RULE);
        save("idi_schema", 12L, "enable", "1", "rule_tag", NEWS_RULE);
        // Row 12 alone gives false in the next assertion, so this true comes from row 11, whose
        // enable is "0"; an id with no row, such as 13, is skipped rather than failing.
        assertTrue(IDIDisclaimerUtil.isNewsAndEnabled(new Object[]{12L, 11L}));
        assertFalse(IDIDisclaimerUtil.isNewsAndEnabled(new Object[]{12L, 13L}));
        assertFalse(IDIDisclaimerUtil.isNewsAndEnabled(new Object[0]));
    }

    @Test
    void showDisclaimerModallyWithCallback() {
        List<FormShowParameter> shown = new ArrayList<>();
        // shown::add serves as the view because IFormView has a single method; it records the
        // parameter instead of opening a form.
        IDIDisclaimerUtil.showDisclaimer(shown::add, new AbstractFormPlugin() { });
        assertEquals("idi_disclaimer", shown.get(0).getFormId());
        assertEquals(ShowType.Modal, shown.get(0).getOpenStyle().getShowType());
        assertEquals("closedCallbackDisclaimer", shown.get(0).getCloseCallBack().getActionId());
    }

    @Test
    void acceptWritesLogAndSetsParameter() {
        save("idi_param_config", 1330244124133102592L, "param_key", "disclaimer", "param_desc", "免责声明", "param_val", "False");
        RequestContext.get().setCurrUserId(42L);
        IDIDisclaimerUtil.acceptDisclaimer();
        // The filter value is a Long because queryOne compares with Objects.equals, under which
        // Integer 42 and Long 42 differ.
        DynamicObject log = QueryServiceHelper.queryOne("idi_accept_log", "number, accepttype, content",
                new QFilter[]{new QFilter("acceptor_id", "=", 42L)});
        assertEquals("disclaimer 1 免责声明", log.getString("number") + " " + log.getString("accepttype") + " " + log.getString("content"));
        assertTrue(IDIDisclaimerUtil.disclaimerStatus());
    }
}
