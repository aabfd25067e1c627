/*
 * Exposes user and role management as a REST API under /api/user, reading and writing through
 * UserRepository and RoleRepository and hashing passwords with PasswordEncoder. createUser and
 * saveUser pass the user to UserEventManager after storing it, and changePassword saves without
 * notifying it. setRole and deleteRole edit a loaded user, then route it through saveUser so
 * password handling and the update event stay in one place. Most endpoints need the ADMIN
 * authority, and several clear the password field before returning a user.
 */
package ru.daltavex.auth.controller

import io.swagger.v3.oas.annotations.Operation
import io.swagger.v3.oas.annotations.tags.Tag
import org.slf4j.Logger
import org.slf4j.LoggerFactory
import org.springframework.security.access.prepost.PreAuthorize
import org.springframework.security.core.Authentication
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.web.bind.annotation.GetMapping
import org.springframework.web.bind.annotation.PathVariable
import org.springframework.web.bind.annotation.PostMapping
import org.springframework.web.bind.annotation.RequestBody
import org.springframework.web.bind.annotation.RequestMapping
import org.springframework.web.bind.annotation.RestController
import ru.daltavex.auth.dao.repos.RoleRepository
import ru.daltavex.auth.dao.repos.UserRepository
import ru.daltavex.auth.dto.PasswordChangeData
import ru.daltavex.auth.dto.ResponseWrapper
import ru.daltavex.auth.dto.Role
import ru.daltavex.auth.dto.SetRoleData
import ru.daltavex.auth.dto.User
import ru.daltavex.auth.srv.UserEventManager

@Tag(
    name = "Управление пользователями",
    description = "Рест сервисы для управления пользователями"
)
@RestController
@RequestMapping("/api/user")
class UserController(
    val userRepo: UserRepository,
    val roleRepo: RoleRepository,
    val userEventManager: UserEventManager,
    val passwordEncoder: PasswordEncoder
) {
    val log: Logger = LoggerFactory.getLogger(UserController::class.java)

    @GetMapping("/get-user")
    @Operation(summary = "Передаёт User данные пользователя, который сейчас авторизован и делает запрос")
    fun getUser(authentication: Authentication): User {
        log.info("Try to get info about user {}", authentication.name)
        val user = userRepo.findByUsername(authentication.name)
        log.info("Will send user {}", user)

        // If no user has the authenticated name, the non-null assertion throws instead of
        // returning an empty body.
        return user!!
    }

    @PreAuthorize("hasAuthority('ADMIN')")
    @GetMapping("/get/{user}")
    @Operation(summary = "Передаёт данные пользователя по id")
    fun getSomeUser(@PathVariable user: User): User {
        // The password is cleared on the object being returned, so the stored hash is not sent
        // back.
        user.password = null

        return user
    }

    @PostMapping("/create")
    @Operation(summary = "Регистрация пользователя")
    fun createUser(@RequestBody user: User, authentication: Authentication?): ResponseWrapper {
        // Если пользователь уже существует
        if (userRepo.findByUsername(user.username) != null) {
            return ResponseWrapper(false, 400, "User with this login exists")
        }

        // Новый пользователь, а не запись поверх существующей
        user.id = null
        // Кодируем пароль
        user.password = passwordEncoder.encode(user.password)
        // Роли назначает только администратор
        if (authentication?.authorities?.any { it.authority == "ADMIN" } != true) user.roles = null
        // Добавляем актуальные роли пользователю
        val roles = mutableSetOf<Role>()
        // Only role ids are trusted, and each is reloaded from the repository. For roles with ids
        // 1, null and 99 where 99 is absent, 1 is added, the null one is skipped, and 99 ends the
        // request with "Role not found" before anything is saved.
        user.roles?.forEach { r ->
            r.id?.let { roleRepo.findById(it).orElse(null) ?: return ResponseWrapper(false, 400, "Role not found") }?.let { roles.add(it) }
        }
        user.roles = roles

        // Saving happens before the event so the manager sees the stored user, including its
        // assigned id.
        userRepo.save(user)

        userEventManager.createUser(user)

        return ResponseWrapper(true, body = user)
    }

    @PreAuthorize("hasAuthority('ADMIN')")
    @PostMapping("/save")
    @Operation(summary = "Сохранение пользователя")
    fun saveUser(@RequestBody user: User): ResponseWrapper {
        if (user.id == null) {
            return ResponseWrapper(false, 400, "User id is required")
        }

        if (!userRepo.existsById(user.id!!)) {
            return ResponseWrapper(
                false,
                400,
                "User with this id does not exist"
            )
        }

        val userFromBase: User = userRepo.findById(user.id!!).orElse(null)

        // Обрабатываем пароль
        if (user.password.isNullOrEmpty() || user.password == userFromBase.password) {
            user.password = userFromBase.password
        } else if (user.password != null) {
            user.password = passwordEncoder.encode(user.password)
        }

        userRepo.save(user)

        // The update event is sent before the password is cleared, so the manager receives the
        // user with its hash.
        userEventManager.updateUser(user)

        user.password = null

        return ResponseWrapper(true, body = user)
    }

    @PreAuthorize("hasAuthority('ADMIN')")
    @GetMapping("/list")
    @Operation(summary = "Получение списка пользователей (Поле пароль не должно передаваться)")
    fun listUser(): List<User>? {
        val listOfUsers = userRepo.findAll()

        // Passwords are cleared only on the returned objects, not in storage, because nothing is
        // saved afterwards.
        listOfUsers.forEach { u ->
            u.password = null
        }

        return listOfUsers
    }

    @PreAuthorize("hasAuthority('ADMIN')")
    @PostMapping("/change-password")
    @Operation(summary = "Смена пароля пользователя")
    fun changePassword(@RequestBody passwordChange: PasswordChangeData): ResponseWrapper {
        if (passwordChange.id == null) {
            return ResponseWrapper(false, 400, "Id is required")
        }

        if (passwordChange.password == null || passwordChange.password!!.isEmpty()) {
            return ResponseWrapper(false, 400, "Password is empty")
        }

        // The confirmation must match exactly; a null confirmPassword fails here because password
        // is already known to be non-empty.
        if (passwordChange.password != passwordChange.confirmPassword) {
            return ResponseWrapper(false, 400, "Passwords do not match")
        }

        val userFromBase = userRepo.findById(passwordChange.id!!).orElse(null)

        if (userFromBase != null) {
            userFromBase.password = passwordEncoder.encode(passwordChange.password)
            userRepo.save(userFromBase)

            return ResponseWrapper(true, 200)
        }

        return ResponseWrapper(false, 400, "User not found")
    }

    @PreAuthorize("hasAuthority('ADMIN')")
    @PostMapping("/set-role")
    @Operation(summary = "Назначение роли пользователю")
    fun setRole(@RequestBody setRoleData: SetRoleData): ResponseWrapper {
        if (setRoleData.id == null) {
            return ResponseWrapper(false, 400, "ID is required")
        }

        val userFromBase = userRepo.findById(setRoleData.id!!)

        if (userFromBase.isPresent) {
            if (!setRoleData.role.isNullOrEmpty()) {
                // Roles are looked up by name, and only when none match is the request rejected,
                // so unknown names among known ones are silently left out.
                val roles = roleRepo.findByNameIn(setRoleData.role!!)

                if (roles.isEmpty()) {
                    return ResponseWrapper(false, 400, "Role not found")
                }

                userFromBase.get().roles = roles

                // saveUser keeps the existing hash because the loaded password equals the stored
                // one, then stores the user and fires the update event.
                saveUser(userFromBase.get())

                return ResponseWrapper(true, 200)
            }

            // With a null or empty role list the user is not saved, but the update event is still
            // sent before the failure response.
            userFromBase.ifPresent(userEventManager::updateUser)

            return ResponseWrapper(false, 400)
        } else {
            return ResponseWrapper(false, 400, "User not found")
        }
    }

    @PreAuthorize("hasAuthority('ADMIN')")
    @GetMapping("/delete-role/{id}")
    @Operation(summary = "Удаление роли пользователя")
    fun deleteRole(@PathVariable id: Long): ResponseWrapper {
        val userFromBase = userRepo.findById(id)

        if (userFromBase.isPresent) {
            // Clearing the roles and passing through saveUser stores the user without roles and
            // sends the update event.
            userFromBase.get().roles = null
            saveUser(userFromBase.get())

            return ResponseWrapper(true, 200)

        } else {
            return ResponseWrapper(false, 400)
        }
    }

    @PreAuthorize("hasAuthority('ADMIN')")
    @GetMapping("/list-roles")
    @Operation(summary = "Список ролей")
    fun listRoles(): List<Role>? {
        // Returns every stored role, with no filtering by user.
        return roleRepo.findAll()
    }
}
