/*
 * Checks the date, string, JSON and MD5 helpers with fixed inputs and written-out results, and
 * checks SM4 output by decrypting it independently with the BouncyCastle provider.
 */
package kd.data.idi.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;
import org.junit.jupiter.api.Test;

class IDIUtilsTest {

    /**
     * Public and static with public fields, so it can be created and filled without an
     * IDIUtilsTest instance.
     */
    public static class Item {
        public String name;
        public int count;
    }

    @Test
    void monthBounds() {
        // February 2024 has 29 days; the expected start is midnight on the 1st and the end
        // 23:59:59.999 on the 29th, both in the default time zone.
        Calendar day = new GregorianCalendar(2024, Calendar.FEBRUARY, 15, 10, 20);
        Calendar end = new GregorianCalendar(2024, Calendar.FEBRUARY, 29, 23, 59, 59);
        end.set(Calendar.MILLISECOND, 999);
        assertEquals(new GregorianCalendar(2024, Calendar.FEBRUARY, 1).getTime(), IDIDateUtils.getTheMonthStartTime(day.getTime()));
        assertEquals(end.getTime(), IDIDateUtils.getTheMonthEndTime(day.getTime()));
    }

    @Test
    void splitDropsEmptyParts() {
        // The one-argument form splits at commas; empty input gives an empty list, not the single
        // empty string String.split would give.
        assertEquals(Arrays.asList("a", "b"), IDIStringUtils.strSplite(",a,,b,"));
        assertEquals(Arrays.asList("x", "y"), IDIStringUtils.strSplite("x;;y", ";"));
        assertEquals(Collections.singletonList("abc"), IDIStringUtils.strSplite("abc"));
        assertEquals(Collections.emptyList(), IDIStringUtils.strSplite(""));
    }

    @Test
    void templateFields() {
        assertEquals("idi12_billObj.name", IDIStringUtils.buildTemplateField(12L, "name"));
        assertEquals("idi12_billObj.name", IDIStringUtils.buildTemplateField("12", "name"));
        assertEquals("idi12", IDIStringUtils.templatePrefixNoBillObj("12"));
    }

    @Test
    void jsonWithoutRefAndBack() {
        List<Integer> shared = Arrays.asList(1, 2);
        Map<String, Object> data = new HashMap<>();
        data.put("a", shared);
        data.put("b", shared);
        String json = IDIJSONUtils.toJsonString(data);
        // The same list under two keys must be written out in full both times, not as a "$ref"
        // back-reference.
        assertFalse(json.contains("$ref"), json);
        assertEquals(shared, IDIJSONUtils.jsonCastToList(IDIJSONUtils.toJsonString(shared), Integer.class));
        Item item = IDIJSONUtils.cast("{\"name\":\"n\",\"count\":3}", Item.class);
        assertEquals("n3", item.name + item.count);
    }

    @Test
    void md5KeepsLeadingZeros() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", IDIEncryptUtils.getMD5("abc"));
        // This digest starts with two zeros, so all 32 hex digits must be kept, leading zeros
        // included.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", IDIEncryptUtils.getMD5("363"));
    }

    @Test
    void sm4ToBase64WithHexKey() throws Exception {
        // The key is 32 hex characters that the test decodes to 16 bytes, so getSM4 is expected to
        // read it as hex.
        String key = "0123456789abcdeffedcba9876543210";
        // 超过1024字节的明文也须作为一整段密文解密
        for (String text : new String[]{"免责声明 text", "免责声明 text".repeat(100)}) {
            String encrypted = IDIEncryptUtils.getSM4(text, key);
            // Naming provider BC requires one registered under that name in
            // java.security.Security; this test registers none itself.
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", "BC");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(ByteUtils.fromHexString(key), "SM4"));
            // "免责声明 text" is 17 UTF-8 bytes, so the repeated text is 1700 bytes.
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted));
            assertEquals(text, new String(plain, StandardCharsets.UTF_8));
        }
    }
}
