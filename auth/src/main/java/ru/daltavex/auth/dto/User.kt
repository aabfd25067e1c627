/*
 * Maps a row of the usr table, linked to roles through users_roles, and serves it to Spring
 * Security as UserDetails. Username and password sit in private fields behind the overridden
 * getters and plain setters. The active flag decides locking and enabling, expiry checks always
 * pass, and roles double as authorities.
 */
package ru.daltavex.auth.dto

import org.springframework.security.core.userdetails.UserDetails
import javax.persistence.CascadeType
import javax.persistence.Column
import javax.persistence.Entity
import javax.persistence.FetchType
import javax.persistence.GeneratedValue
import javax.persistence.GenerationType
import javax.persistence.Id
import javax.persistence.JoinColumn
import javax.persistence.JoinTable
import javax.persistence.ManyToMany
import javax.persistence.Table

@Entity
@Table(name = "usr")
class User(
        @Id
        @GeneratedValue(strategy = GenerationType.TABLE)
        var id: Long? = null,
        username: String? = null,
        @Column(name = "email")
        var email: String? = null,
        @Column(name = "firstName")
        var firstName: String? = null,
        @Column(name = "lastName")
        var lastName: String? = null,
        password: String? = null,
        active: Boolean = true,

        // вечный EAGER фетч, позволяет не заботится об инициализации прям очень
        @ManyToMany(cascade = [CascadeType.MERGE], fetch = FetchType.EAGER)
        @JoinTable(name = "users_roles",
                joinColumns = [JoinColumn(name = "user_id")],
                inverseJoinColumns = [JoinColumn(name = "role_id")])
        var roles: Set<Role>? = null
):UserDetails {
    /**
     * Private backing field keeps Kotlin from generating a getter that clashes with getUsername.
     */
    private var username: String? = username

    /**
     * Throws NullPointerException when no username was set.
     */
    override fun getUsername(): String = username!!
    fun setUsername(username: String) { this.username = username }

    private var password: String? = password

    /**
     * May return null for a user built without a password.
     */
    override fun getPassword(): String? = password
    fun setPassword(password: String?) { this.password = password }

    @Deprecated("")
    var active: Boolean = active
    @Deprecated("")
    fun isAdmin(): Boolean {
        return true
    }
    override fun isAccountNonExpired(): Boolean {
        return true
    }
    /**
     * With active false, the account is both locked and disabled.
     */
    override fun isAccountNonLocked(): Boolean {
        return active
    }

    override fun isCredentialsNonExpired(): Boolean {
        return true
    }

    override fun isEnabled(): Boolean {
        return active
    }

    /**
     * Returns null when no roles were assigned.
     */
    override fun getAuthorities(): Set<Role>? {
        return roles
    }
}
