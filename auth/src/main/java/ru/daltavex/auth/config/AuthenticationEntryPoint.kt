/*
 * Replaces the basic-auth failure response with a 401 status and a JSON body that carries the
 * exception message; WebSecurityConf installs it only when basic login is selected.
 */
package ru.daltavex.auth.config

import java.io.PrintWriter

import javax.servlet.http.HttpServletRequest
import javax.servlet.http.HttpServletResponse

import org.springframework.security.core.AuthenticationException
import org.springframework.security.web.authentication.www.BasicAuthenticationEntryPoint
import org.springframework.stereotype.Component

@Component
class AuthenticationEntryPoint : BasicAuthenticationEntryPoint() {

    override fun commence(request: HttpServletRequest?,
                          response: HttpServletResponse,
                          authEx: AuthenticationException) {
        response.status = HttpServletResponse.SC_UNAUTHORIZED
        response.contentType = "application/json"

        val writer: PrintWriter = response.writer
        writer.println(Result(false, authEx.message))
    }

    override fun afterPropertiesSet() {
        // The parent's afterPropertiesSet requires a realm name, so it has to be set before the
        // super call.
        realmName = "Baeldung"
        super.afterPropertiesSet()
    }

    private class Result(val result: Boolean, val message: String?) {

        override fun toString(): String {
            // A message of Bad credentials gives {"result":false, "message":"Bad credentials"},
            // and a null message is written as the text null.
            return "{\"result\":$result, \"message\":\"$message\"}"
        }

    }
}
