package com.zenbeza.pangu.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil
{
    /**
     * Shared with the server, which decrypts the login password with the same key and mode.
     */
    private static final String KEY = "Pangu@CloudMed16";

    /**
     * AES/ECB/PKCS5Padding over the UTF-8 bytes of text, returned as Base64 without line breaks.
     */
    public static String Encrypt(String text)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
