package ru.daltavex.auth.dao.repos

import org.springframework.data.jpa.repository.JpaRepository
import ru.daltavex.auth.dto.Role

/**
 * Интерфейс для доступа к модели {@link Role} в базе
 */
interface RoleRepository : JpaRepository<Role, Long> {
    /**
     * Поиск набора ролей по их названиям
     *
     * @param name - список названий ролей
     * @return множество ролей с указанными названиями
     */
    fun findByNameIn(name: List<String>): Set<Role>
}
