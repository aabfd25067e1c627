package ru.gartabex.ep.service;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.mail.SimpleMailMessage;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.stereotype.Service;

import ru.gartabex.ep.license.FunctionObj;

/**
 * Отправка писем о лицензии
 */
@Service
public class CommonEmailServiceImpl {

    private final JavaMailSender mailSender;
    private final String from;
    private final String to;

    public CommonEmailServiceImpl(JavaMailSender mailSender,
                                  @Value("${ep.license.mail.from:${spring.mail.username:}}") String from,
                                  @Value("${ep.license.mail.to}") String to) {
        this.mailSender = mailSender;
        this.from = from;
        this.to = to;
    }

    /**
     * Письмо о приближении окончания лицензии
     *
     * @param functionObj функция лицензии
     * @param days        осталось дней
     */
    public void sendEmailAboutEndingLicensePeriod(FunctionObj functionObj, long days) {
        SimpleMailMessage message = new SimpleMailMessage();
        message.setFrom(from);
        message.setTo(to);
        message.setSubject("Окончание лицензии " + functionObj.getFunctionId());
        message.setText("Лицензия функции " + functionObj.getFunctionId() + " заканчивается "
                + functionObj.getFunctionDuration().toLocalDate() + ", осталось дней: " + days);
        mailSender.send(message);
    }
}
