package ru.gartabex.ep.license;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * Расшифровка файла лицензии: Base64 текста AES/ECB/PKCS5Padding с 16-байтовым ключом
 */
public class DecodeAesUtil {

    private String encryptString;

    public void setEncryptString(String encryptString) {
        this.encryptString = encryptString;
    }

    /**
     * Расшифровка данных файла лицензии
     *
     * @param key ключ AES (16 байт)
     * @return расшифрованные байты в виде строки ISO-8859-1
     */
    public String decodeDataFile(String key) throws NoSuchPaddingException, NoSuchAlgorithmException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.ISO_8859_1), "AES"));
        byte[] decoded = cipher.doFinal(Base64.getMimeDecoder().decode(encryptString));
        return new String(decoded, StandardCharsets.ISO_8859_1);
    }
}
