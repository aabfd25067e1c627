/*
 * Reads an encrypted license file from the working directory, checks its signature, and parses it
 * into a LicenseObj. It then answers per-service questions about expiry and device limits. The
 * static part (getLicense, verify, certificate and key loading) works without a Spring context and
 * shares one decoder and one signature checker built in the static initializer. The instance
 * method checkLicense also uses the injected mail service. It takes a LicenseObj, such as the one
 * getLicense returns, and finds the service's entry through getFuncObjFromFuncMap.
 */
package ru.gartabex.ep.license;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Paths;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.service.CommonEmailServiceImpl;
import ru.gartabex.ep.utils.GetFieldsSrv;

@Service
public class LicenseUtilSrv {

    private static Logger log = LoggerFactory.getLogger(LicenseUtilSrv.class);
    private final CommonEmailServiceImpl commonEmailService;

    /**
     * Shared by every caller. getLicense sets the encrypted text on decodeAesUtil, and verify and
     * the decoding step then read it, so setEncryptString must run before either of them.
     */
    private static final DecodeAesUtil decodeAesUtil;
    private static final VerifySignUtil verifySignUtil;
    private static final String key;

    private static final String _5bde91a0_db08_425b_8c39_79c47fb423b0 = "101,77,109,57,107,83,68,87,85,10," +
            "97,77,81,75,111,70,85,55,104,73,101,75,55,69,85,90,77,55,66,65,99,110,48,115,66,51,120,111,68,83,76,102,97,99,78,70,70,102,55,43,106,121,83,77,49,97,98,120,106,121,73,84,116,82,74,73,75,48," +
            "78,108,48,89,85,56,10,79,119,56,70,55,74,82,110,72,52,88,103,48,74,103,66,89,54,52,43,117,122,56,120,66,88,90";

    public LicenseUtilSrv(CommonEmailServiceImpl commonEmailService) {
        this.commonEmailService = commonEmailService;
    }

    static {
        // The signature checker is built once, at class load, from the certificate's public key.
        // If reading the certificate fails, getPublicKeyFromCertificate yields null and the
        // checker receives that null.
        decodeAesUtil = new DecodeAesUtil();
        verifySignUtil = new VerifySignUtil(getPublicKeyFromCertificate());
        key = "CHANGE_ME_KEY_16";
    }

    /**
     * Создание объекта LicenseObj
     *
     * @return объект LicenseObj
     * @throws IOException              Обработка ошибки чтения файла лицензии
     * @throws NoSuchPaddingException   Обработка ошибки падинга (дополнение блоков)
     * @throws IllegalBlockSizeException Обработка ошибки размера блока
     * @throws NoSuchAlgorithmException Обработка ошибки отсутствия алгоритма шифрования
     * @throws BadPaddingException      Обработка ошибки падинга (дополнение блоков)
     * @throws InvalidKeyException      Обработка ошибки ключа преобразования
     */
    public static LicenseObj getLicense() throws IOException, NoSuchPaddingException,
            IllegalBlockSizeException, NoSuchAlgorithmException, BadPaddingException,
            InvalidKeyException {
        byte[] fileBytes = null;
        String dataLicString = null;
        try {
            Paths.get("data.lic").toFile();
            // The path is resolved against the process working directory. ISO-8859-1 maps each
            // byte to one char and back without loss, so the later getBytes with the same charset
            // restores the exact bytes.
            fileBytes = Files.readAllBytes(Paths.get("data.lic"));
            dataLicString = new String(fileBytes, StandardCharsets.ISO_8859_1);
        } catch (NoSuchFileException e) {
            log.error("Файл лицензии не найден", e);
        }
        decodeAesUtil.setEncryptString(dataLicString);
        // The null check comes first, so verify, which decrypts, is skipped when the file is
        // missing. The null has still been handed to setEncryptString just above.
        if ((dataLicString != null) && verify()) {
            log.info("Сертефикат проверен");
            // The file is decrypted a second time here, after verify already did so. devideHash
            // receives the decrypted bytes, and its result becomes a String in the platform
            // default charset before JSON parsing.
            LicenseObj getFromDataObjFromDataLic = LicenseObjFormationSrv.getLicenceObjFromJson(new String(verifySignUtil
                    .devideHash(decodeAesUtil.decodeDataFile(key).getBytes(StandardCharsets.ISO_8859_1))));
            log.info("Информация о лицензии \n" +
                            "\tКлиент: {}\n" +
                            "\tСерийный номер: {}\n" +
                            "\tСрок действия: {}\n" +
                            "\tСостав: {}",
                    getFromDataObjFromDataLic.getClient(),
                    getFromDataObjFromDataLic.getSerialKeyNumber(),
                    getFromDataObjFromDataLic.getExpirationDate(),
                    getFromDataObjFromDataLic.getFunctions());
            return getFromDataObjFromDataLic;
        }
        // Reached both for a missing file and for a failed check, so a null return does not tell
        // the two apart.
        log.info("Сертефикат не прошел проверку");
        return null;
    }

    /**
     * Чтение сертификата
     *
     * @return сертефикат в виде массива байтов
     */
    public static byte[] getCertificate() {
        return GetFieldsSrv.getCertByte();
    }

    /**
     * Проверка сертефикатов
     *
     * @return ЛОЖЬ если сертификат не прошел проверку
     */
    public static boolean verify() {
        try {
            // Any exception from decryption or signature checking is logged and turned into false
            // rather than thrown.
            return verifySignUtil.verify(decodeAesUtil.decodeDataFile(key).getBytes(StandardCharsets.ISO_8859_1));
        } catch (Exception e) {
            log.error("Error verify certificate", e);
            return false;
        }
    }

    /**
     * Получение открытого ключа из сертификата
     *
     * @return открытый ключ
     */
    public static PublicKey getPublicKeyFromCertificate() {
        PublicKey key = null;
        try {
            byte[] bFromSertificate = GetFieldsSrv.getCertByte();
            InputStream inputStream = new ByteArrayInputStream(bFromSertificate);
            CertificateFactory factory = CertificateFactory.getInstance("X.509");
            Certificate certificateFromCode = factory.generateCertificate(inputStream);
            key = certificateFromCode.getPublicKey();
        } catch (Exception exp) {
            // Any failure, from reading the embedded bytes to parsing them as X.509, is printed
            // here and leaves key null.
            exp.printStackTrace();
        }
        return key;
    }

    /**
     * Проверяет наличие и срок действия лицензии сервиса и доступное количество устройств
     *
     * @param devCount    количество используемых устройств
     * @param licenseObj  объект лицензии
     * @param serviceName имя сервиса
     * @param sendMessage отправлять ли письмо о приближении окончания лицензии
     * @return ЛОЖЬ если лицензия отсутствует, истекла или превышено количество устройств
     */
    public boolean checkLicense(int devCount, LicenseObj licenseObj, String serviceName, boolean sendMessage) {
        FunctionObj functionObj = getFuncObjFromFuncMap(licenseObj, serviceName);
        boolean resulCheck = true;
        // Only the part after the last dot is used. A name without a dot is used whole, because
        // lastIndexOf returns -1 and the substring starts at 0.
        String className = serviceName.substring(serviceName.lastIndexOf(".") + 1);
        // The reminder goes out whenever now is later than 14 days before the end date, which
        // still holds after that date, so the day count passed can be zero or negative.
        // DAYS.between counts whole days, so 9 days 20 hours left gives 9.
        if (sendMessage && (functionObj != null) && LocalDateTime.now().isAfter(functionObj.getFunctionDuration().minusDays(14))) {
            commonEmailService.sendEmailAboutEndingLicensePeriod(functionObj
                    , ChronoUnit.DAYS.between(LocalDateTime.now(), functionObj.getFunctionDuration()));
            log.info("Направлено письмо о подходе даты окончания лицензии в сервисе " + className);
        }
        // For example, useCount 10 with devCount 12 fails. devCount 7 passes and logs 3 free
        // devices, and devCount 10 passes with 0.
        if ((functionObj != null) && functionObj.getFunctionDuration().isAfter(LocalDateTime.now())) {
            log.info("Лицензия сервиса " + className + " действительна");
            if ((functionObj.getUseCount())
                    < devCount) {
                log.info("Привышено колличество устройств для сервиса " + className);
                resulCheck = false;
            } else {
                log.info("Колличество доступных устройств для сервиса " + className + ": "
                        + (functionObj.getUseCount()
                        - devCount));
            }
        } else {
            // A missing and an expired license give the same false result and differ only in the
            // log.
            if (functionObj == null) {
                log.info("Лицензия сервиса " + className + " отсутствует");
            } else {
                log.info("Лицензия сервиса " + className + " истекла");
            }
            resulCheck = false;
        }
        return resulCheck;
    }

    public static FunctionObj getFuncObjFromFuncMap(LicenseObj licenseObj, String serviceName) {
        FunctionObj functionObj = null;
        String className = serviceName.substring(serviceName.lastIndexOf(".") + 1);
        // Map keys are ignored; the match is by functionId against the short class name. The loop
        // does not stop early, so with several matches the last in the map's iteration order wins,
        // and no match returns null.
        for (Map.Entry<String, FunctionObj> func : licenseObj.getFunctions().entrySet()) {
            if (func.getValue().getFunctionId().equals(className)) {
                functionObj = func.getValue();
            }
        }
        return functionObj;
    }

}
