package ru.daltavex.auth.srv

import org.springframework.context.ApplicationEventPublisher
import org.springframework.stereotype.Component
import ru.daltavex.auth.dto.User

/**
 * Передаёт изменения пользователей дальше как события приложения
 */
@Component
class UserEventManager(private val publisher: ApplicationEventPublisher) {

    fun createUser(user: User) = publisher.publishEvent(UserEvent(UserEvent.Type.CREATE, user))

    fun updateUser(user: User) = publisher.publishEvent(UserEvent(UserEvent.Type.UPDATE, user))

    data class UserEvent(val type: Type, val user: User) {
        enum class Type { CREATE, UPDATE }
    }
}
