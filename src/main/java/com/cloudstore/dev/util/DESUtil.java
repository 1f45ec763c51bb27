/*
 * Encrypts and decrypts text for locked application exports. Text becomes UTF-8 bytes, then DES in
 * ECB mode with PKCS5 padding under one fixed key, then Base64, and decryption runs the same steps
 * in reverse.
 */
package com.cloudstore.dev.util;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * DES加解密：加密锁定的应用导出时对文件内容加密，发布及查看时解密
 */
public class DESUtil {

    private static final DESUtil INSTANCE = new DESUtil();

    private final SecretKeySpec key = new SecretKeySpec("ecodeDES".getBytes(), "DES");

    public static DESUtil getInstance() {
        return INSTANCE;
    }

    public String encrypt(String content) throws Exception {
        // A new Cipher is made per call because Cipher objects hold state and are not thread-safe,
        // which lets the shared singleton be used concurrently.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key);
        // PKCS5 pads to 8-byte blocks: 5 bytes of text become 8 cipher bytes (12 Base64 chars),
        // and exactly 8 bytes become 16 (24 chars), because a full padding block is added.
        return Base64.getEncoder().encodeToString(cipher.doFinal(content.getBytes("UTF-8")));
    }

    public String decrypt(String content) throws Exception {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key);
        // Input that is not valid Base64 or whose padding does not check out makes this throw
        // instead of returning text.
        return new String(cipher.doFinal(Base64.getDecoder().decode(content)), "UTF-8");
    }
}
