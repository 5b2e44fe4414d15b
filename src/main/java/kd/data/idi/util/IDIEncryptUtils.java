/*
 * Provides two string transforms: an MD5 digest written as hex, and SM4 encryption in ECB mode
 * with PKCS7 padding written as Base64. The static initializer registers the Bouncy Castle
 * provider when the class loads, and getSM4 needs it there because it requests that provider by
 * name. Both methods log any failure and return null instead of throwing.
 */
package kd.data.idi.util;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.MessageDigest;
import java.security.Security;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.pqc.math.linearalgebra.ByteUtils;

public class IDIEncryptUtils {

    private static final Log logger = LogFactory.getLog(IDIEncryptUtils.class);


    static {
        Security.addProvider(new BouncyCastleProvider());
    }

    public static String getMD5(String str) {
        try {
            // 生成一个MD5加密计算摘要
            MessageDigest md = MessageDigest.getInstance("MD5");
            // 计算md5函数
            md.update(str.getBytes("UTF-8"));
            // 将摘要字节转换为32位十六进制字符串（保留前导零）
            return String.format("%032x", new BigInteger(1, md.digest()));
        } catch (Exception ex) {
            logger.error("error md5 encrypt：" + ex.getMessage(), ex);
            // This path is also reached when str is null, because the resulting
            // NullPointerException is caught here.
            return null;
        }
    }

    /**
     * 使用SM4对密文进行加密
     *
     * @param str       要加密的字符串
     * @param secretKey 加密密钥
     * @return String 加密后的字符串
     */
    public static String getSM4(String str, String secretKey) {
        String base64Str = null;
        try {
            Cipher cipher = Cipher.getInstance("SM4/ECB/PKCS7Padding", BouncyCastleProvider.PROVIDER_NAME);
            // The key arrives as a hex string. SM4 takes a 128-bit key, which is 32 hex digits.
            byte[] keys = ByteUtils.fromHexString(secretKey);
            // sm4Key
            Key sm4Key = new SecretKeySpec(keys, "SM4");
            // 设置加密模式
            cipher.init(Cipher.ENCRYPT_MODE, sm4Key);
            byte[] datas = str.getBytes(StandardCharsets.UTF_8);

            int inputLen = datas.length;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // Input goes through update in 1024-byte slices, and the remainder goes through
            // doFinal, which adds the padding. For example, 2500 bytes go in as 1024, 1024 and
            // then 452, and the ciphertext is 2512 bytes, the next multiple of 16.
            while (inputLen - offSet > 0) {
                if (inputLen - offSet > 1024) {
                    cache = cipher.update(datas, offSet, 1024);
                } else {
                    cache = cipher.doFinal(datas, offSet, inputLen - offSet);
                }
                out.write(cache, 0, cache.length);
                i++;
                // The offset is recomputed from the slice count rather than incremented, so every
                // slice except the last is exactly 1024 bytes.
                offSet = i * 1024;
            }
            byte[] cipherArray = out.toByteArray();
            out.close();
            Base64.Encoder encoder = Base64.getEncoder();
            base64Str = encoder.encodeToString(cipherArray);

        } catch (Exception e) {
            logger.error(e);
        }
        return base64Str;
    }
}
