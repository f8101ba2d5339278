/*
 * Strips PKCS#7 padding from decrypted plaintext after checking that the last byte, read as the
 * pad length, is 1 to 16 and that every pad byte equals it.
 */
package io.ralvolin.reactor.wechat.crypt;

import java.util.Arrays;

/**
 * PKCS#7 填充
 */
public class PKCS7Encoder {

    private static final int BLOCK_SIZE = 16;

    /**
     * 去除解密后明文的填充
     *
     * @param decrypted 解密后的明文
     * @return 去除填充后的明文
     */
    public static byte[] decode(byte[] decrypted) {
        // Bytes are signed, so a last byte of 0x80 reads as -128 and is rejected below.
        int pad = decrypted.length == 0 ? 0 : decrypted[decrypted.length - 1];
        if (pad < 1 || pad > BLOCK_SIZE || pad > decrypted.length) {
            throw new IllegalArgumentException("Invalid PKCS#7 padding");
        }
        for (int i = decrypted.length - pad; i < decrypted.length; i++) {
            if (decrypted[i] != pad) {
                throw new IllegalArgumentException("Invalid PKCS#7 padding");
            }
        }
        return Arrays.copyOf(decrypted, decrypted.length - pad);
    }
}
