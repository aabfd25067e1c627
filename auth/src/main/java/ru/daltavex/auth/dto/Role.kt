package ru.daltavex.auth.dto

import org.springframework.security.core.GrantedAuthority
import javax.persistence.Entity
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.Table

/**
 * Роль пользователя; её имя служит полномочием (hasAuthority('ADMIN'))
 */
@Entity
@Table(name = "role")
class Role(
        @Id
        @GeneratedValue(strategy = GenerationType.IDENTITY)
        var id: Long? = null,
        var name: String? = null
) : GrantedAuthority {
    override fun getAuthority(): String? = name
}
