/*
 * Sets up Spring Security: which URL patterns are open or need login, whether login is HTTP Basic
 * or a form page, BCrypt password hashing and the session cookie name. Property values come in
 * through the constructor, configure(http) applies the pattern arrays and the login type, and
 * configure(auth) pairs UserService with the encoder. When the init property is on, createUser
 * seeds one user that holds every stored role.
 */
package ru.daltavex.auth.config

import org.slf4j.LoggerFactory
import org.springframework.beans.factory.annotation.Autowired
import org.springframework.beans.factory.annotation.Value
import org.springframework.context.annotation.Bean
import org.springframework.context.annotation.Configuration
import org.springframework.core.env.Environment
import org.springframework.security.config.annotation.authentication.builders.AuthenticationManagerBuilder
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity
import org.springframework.security.config.annotation.web.builders.HttpSecurity
import org.springframework.security.config.annotation.web.configuration.EnableWebSecurity
import org.springframework.security.config.annotation.web.configuration.WebSecurityConfigurerAdapter
import org.springframework.security.crypto.bcrypt.BCryptPasswordEncoder
import org.springframework.security.crypto.password.PasswordEncoder
import org.springframework.session.web.http.CookieSerializer
import org.springframework.session.web.http.DefaultCookieSerializer

import ru.daltavex.auth.dao.repos.RoleRepository
import ru.daltavex.auth.dao.repos.UserRepository
import ru.daltavex.auth.dto.User
import ru.daltavex.auth.srv.UserService

@Configuration
@EnableWebSecurity
@EnableGlobalMethodSecurity(prePostEnabled = true)
class WebSecurityConf : WebSecurityConfigurerAdapter {

    private val log = LoggerFactory.getLogger(WebSecurityConf::class.java)

    private val userRepository: UserRepository
    private val roleRepository: RoleRepository
    private val userService: UserService
    lateinit var passwordEncoder: PasswordEncoder
    private val authenticationEntryPoint: AuthenticationEntryPoint
    private val type: String?
    var permitted: Array<String>
    var authenticate: Array<String>
    var userInit: Boolean
    private val env: Environment

    @Autowired
    constructor(userRepository: UserRepository,
                roleRepository: RoleRepository,
                userService: UserService,
                authenticationEntryPoint: AuthenticationEntryPoint,
                @Value("\${app.type}") type: String?,
                @Value("\${lino.auth.user.init}") userInit: Boolean,
                @Value("#{'\${lino.auth.login.ignore:}'.split(';')}") permitted: Array<String>,
                @Value("#{'\${lino.auth.login.authenticate:/**}'.split(';')}") authenticate: Array<String>,
                env: Environment) {
        this.userRepository = userRepository
        this.roleRepository = roleRepository
        this.userService = userService
        this.authenticationEntryPoint = authenticationEntryPoint
        this.type = type
        this.userInit = userInit
        this.permitted = permitted
        this.authenticate = authenticate
        this.env = env
    }

    @Throws(Exception::class)
    override fun configure(http: HttpSecurity) {
        // Patterns are matched in declaration order and the first match wins, so a path listed in
        // both arrays stays public.
        http.csrf().ignoringAntMatchers("/**").and()
                .authorizeRequests().antMatchers(*permitted).permitAll()
                .antMatchers(*authenticate).authenticated()
                .and().logout()
        // Any app.type other than basic selects form login at /login, which is left open so
        // unauthenticated users can reach it. After logging in, users always land on /.
        if (type == "basic") {
            http.httpBasic().authenticationEntryPoint(authenticationEntryPoint)
        } else {
            http.formLogin()
                    .defaultSuccessUrl("/", true)
                    .loginPage("/login").permitAll()
        }
    }

    @Throws(Exception::class)
    override fun configure(auth: AuthenticationManagerBuilder) {
        // Login checks passwords with the same BCrypt encoder that createUser hashes with.
        auth.userDetailsService(userService).passwordEncoder(passwordEncoderBasic())
    }

    @Bean
    fun passwordEncoderBasic(): PasswordEncoder? {
        // This is the only place the passwordEncoder field is assigned, and createUser reads it
        // from there.
        passwordEncoder = BCryptPasswordEncoder()
        return passwordEncoder
    }

    @Bean
    fun cookieSerializer(): CookieSerializer? {
        val serializer = DefaultCookieSerializer()
        // The Spring Session cookie is named LINO_SESSION and scoped to / so every path shares one
        // session.
        serializer.setCookieName("LINO_SESSION")
        serializer.setCookiePath("/")
        return serializer
    }

    // Creates the configured initial user with all roles if it does not exist yet
    @Bean
    fun createUser() {
        // This runs once as a bean method during startup, and creates nothing when
        // lino.auth.user.init is false.
        if (userInit) {
            try {
                val login = env.getProperty("lino.auth.user.login")
                val password = env.getProperty("lino.auth.user.password")
                val userInDb = userRepository.findByUsername(login)
                // An existing user with that login is left untouched, so a restart neither
                // duplicates nor resets it.
                if (userInDb != null) return
                val codedPassword = passwordEncoder.encode(password)
                val user = User(
                        username = login,
                        password = codedPassword,
                        roles = roleRepository.findAll().toMutableSet(),
                )
                userRepository.save(user)
            } catch (ex: Exception) {
                log.warn("Error create user " + ex.message)
            }
        }
    }

}
