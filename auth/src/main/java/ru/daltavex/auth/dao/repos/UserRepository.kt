package ru.daltavex.auth.dao.repos

import org.springframework.data.jpa.repository.JpaRepository
import ru.daltavex.auth.dto.User

/**
 * Интерфейс для доступа к модели {@link User} в базе
 */
interface UserRepository : JpaRepository<User, Long> {
    /**
     * Поиск пользователя по имени
     *
     * @param username - логин пользователя
     * @return модель пользователя или null, если не найден
     */
    fun findByUsername(username: String?): User?
}
