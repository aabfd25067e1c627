/*
 * Carries a user id and the role names to assign.
 */
package ru.daltavex.auth.dto

data class SetRoleData(
        var id: Long? = null,
        var role: List<String>? = null
)
