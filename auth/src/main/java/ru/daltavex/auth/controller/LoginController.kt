package ru.daltavex.auth.controller

import org.springframework.http.MediaType
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.RequestParam
import org.springframework.web.bind.annotation.RestController

/**
 * Страница входа для app.type, отличного от basic (formLogin().loginPage("/login"))
 */
@RestController
class LoginController {

    @GetMapping("/login", produces = [MediaType.TEXT_HTML_VALUE])
    fun login(@RequestParam(required = false) error: String?): String =
        "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Вход</title></head><body>" +
                (if (error != null) "<p>Неверный логин или пароль</p>" else "") +
                "<form method=\"post\" action=\"/login\">" +
                "<input name=\"username\" placeholder=\"Логин\"> " +
                "<input name=\"password\" type=\"password\" placeholder=\"Пароль\"> " +
                "<button type=\"submit\">Войти</button></form></body></html>"
}
