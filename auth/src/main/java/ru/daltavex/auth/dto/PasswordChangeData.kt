/*
 * Carries a user id with a new password and its confirmation.
 */
package ru.daltavex.auth.dto

data class PasswordChangeData(
        var id: Long? = null,
        var password: String? = null,
        var confirmPassword: String? = null
)
