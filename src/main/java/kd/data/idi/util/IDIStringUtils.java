/*
 * Splits delimited strings into their non-empty parts and builds field paths prefixed with a
 * template id. The buildTemplateField and templatePrefix overloads all reduce to
 * templatePrefixNoBillObj.
 */
package kd.data.idi.util;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import kd.bos.util.StringUtils;

public class IDIStringUtils {

    public static final String defaultSplitor = ",";

    /**
     * The separator is matched literally through Pattern.quote, and empty parts are dropped, so
     * "a,,b," gives [a, b]. A string without the separator comes back as a one-element list, and
     * null or empty input gives an empty list.
     */
    public static List<String> strSplite(String str, String spliteStr){
        List<String> results = new ArrayList<>(2);
        if(!StringUtils.isEmpty(str)){
            if(str.contains(spliteStr)){
                String[] parts = str.split(Pattern.quote(spliteStr));
                for(String part : parts){
                    if(!StringUtils.isEmpty(part)){
                        results.add(part);
                    }
                }
            } else {
                results.add(str);
            }
        }
        return results;
    }

    public static List<String> strSplite(String str){
        return strSplite(str, defaultSplitor);
    }

    public static String buildTemplateField(Long templateId, String originField){
        return templatePrefix(templateId) + originField;
    }

    public static String buildTemplateField(String templateIdStr, String originField){
        return templatePrefix(templateIdStr) + originField;
    }

    /**
     * For id 42 this gives "idi42_billObj.", so buildTemplateField(42L, "amount") yields
     * "idi42_billObj.amount". The String overloads produce the same text when given "42".
     */
    public static String templatePrefix(Long templateId){
        return templatePrefixNoBillObj(String.valueOf(templateId)) + "_billObj.";
    }

    public static String templatePrefix(String templateIdStr){
        return templatePrefixNoBillObj(templateIdStr) + "_billObj.";
    }

    public static String templatePrefixNoBillObj(String templateIdStr){
        return "idi" + templateIdStr;
    }



}
