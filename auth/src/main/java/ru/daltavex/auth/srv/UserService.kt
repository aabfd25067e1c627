/*
 * Supplies Spring Security's user lookup by passing each username query straight to the user
 * repository.
 */
package ru.daltavex.auth.srv

import org.springframework.security.core.userdetails.UserDetails
import org.springframework.security.core.userdetails.UserDetailsService
import org.springframework.stereotype.Service
import ru.daltavex.auth.dao.repos.UserRepository

@Service
class UserService(private var userRepository: UserRepository) : UserDetailsService {

	override fun loadUserByUsername(username: String?): UserDetails? {
		// Passes the nullable username through unchanged and returns the repository's result as
		// is, including any null.
		return userRepository.findByUsername(username)
	}

}
