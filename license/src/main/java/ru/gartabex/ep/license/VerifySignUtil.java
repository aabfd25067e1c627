package ru.gartabex.ep.license;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.interfaces.RSAKey;
import java.util.Arrays;

/**
 * Проверка подписи данных лицензии: содержимое, за которым следует подпись SHA256withRSA
 */
public class VerifySignUtil {

    private final PublicKey publicKey;

    public VerifySignUtil(PublicKey publicKey) {
        this.publicKey = publicKey;
    }

    /**
     * Проверка подписи
     *
     * @param data содержимое с подписью в конце
     * @return ЛОЖЬ если подпись не верна или открытый ключ отсутствует
     */
    public boolean verify(byte[] data) throws NoSuchAlgorithmException, InvalidKeyException, SignatureException {
        if (publicKey == null) {
            return false;
        }
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initVerify(publicKey);
        signature.update(devideHash(data));
        return signature.verify(data, data.length - signLength(), signLength());
    }

    /**
     * Отделение подписи от содержимого
     *
     * @param data содержимое с подписью в конце
     * @return содержимое без подписи
     */
    public byte[] devideHash(byte[] data) {
        return Arrays.copyOf(data, data.length - signLength());
    }

    private int signLength() {
        return (((RSAKey) publicKey).getModulus().bitLength() + 7) / 8;
    }
}
