package ru.daltavex.auth.dto

import com.fasterxml.jackson.annotation.JsonInclude

/**
 * Обёртка ответа: признак успеха, код и сообщение ошибки, тело ответа
 */
data class ResponseWrapper(
        var success: Boolean = false,
        @JsonInclude(JsonInclude.Include.NON_NULL)
        var errorCode: Int? = null,
        @JsonInclude(JsonInclude.Include.NON_NULL)
        var errorMessage: String? = null,
        @JsonInclude(JsonInclude.Include.NON_NULL)
        var body: Any? = null
)
