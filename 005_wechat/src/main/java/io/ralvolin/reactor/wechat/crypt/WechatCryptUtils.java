/*
 * Decrypts WeChat-encrypted payloads with AES in CBC mode, taking the session key, ciphertext and
 * IV as Base64 strings and returning the plaintext as UTF-8.
 */
package io.ralvolin.reactor.wechat.crypt;

import cn.hutool.core.codec.Base64;

import io.ralvolin.reactor.commons.exception.ServerException;

import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class WechatCryptUtils {

    /**
     * AES解密
     *
     * @param sessionKey    用户session key
     * @param encryptedData 需解密的数据密文
     * @param ivStr         微信给的偏移向量
     * @return 解密后的字符串
     */
    public static String decrypt(String sessionKey, String encryptedData, String ivStr) {
        try {
            AlgorithmParameters params = AlgorithmParameters.getInstance("AES");
            params.init(new IvParameterSpec(Base64.decode(ivStr)));
            // With NoPadding the cipher returns the raw decrypted blocks, and the result goes
            // through PKCS7Encoder.decode before being read as text.
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.decode(sessionKey), "AES"), params);
            return new String(PKCS7Encoder.decode(cipher.doFinal(Base64.decode(encryptedData))), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure ends here, such as bad Base64, a key length AES rejects, or ciphertext
            // that is not a multiple of the 16-byte block, and is rethrown as a ServerException
            // without the cause attached.
            throw new ServerException("AES decrypt failed");
        }
    }
}
