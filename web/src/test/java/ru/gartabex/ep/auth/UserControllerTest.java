package ru.gartabex.ep.auth;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import java.util.Base64;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.security.crypto.password.PasswordEncoder;
import org.springframework.test.context.event.*;
import org.springframework.test.web.servlet.*;
import org.springframework.test.web.servlet.request.*;
import ru.daltavex.auth.srv.UserEventManager.UserEvent;

@SpringBootTest
@AutoConfigureMockMvc
@RecordApplicationEvents
class UserControllerTest {
    static final long ID = 990301;
    static final String HASH = "$2a$";
    @Autowired MockMvc mvc;
    @Autowired JdbcTemplate jdbc;
    @Autowired PasswordEncoder enc;
    @Autowired ApplicationEvents events;

    static RequestPostProcessor basic(String u, String p) {
        return r -> { r.addHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString((u + ":" + p).getBytes())); return r; };
    }

    @BeforeEach
    void setUp() {
        jdbc.update("DELETE FROM users_roles WHERE user_id IN (SELECT id FROM usr WHERE username LIKE 't3\\_%')");
        jdbc.update("DELETE FROM usr WHERE username LIKE 't3\\_%'");
        jdbc.update("INSERT INTO usr (id, username, password) VALUES (?, 't3_user', ?)", ID, enc.encode("pw"));
        jdbc.update("INSERT INTO users_roles (user_id, role_id) SELECT ?, id FROM role WHERE name = 'USER'", ID);
    }

    ResultActions post(String url, String json) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.post(url).with(basic("epadmin", "epadmin"))
                .contentType(MediaType.APPLICATION_JSON).content(json));
    }

    ResultActions get(String url, RequestPostProcessor auth) throws Exception {
        return mvc.perform(MockMvcRequestBuilders.get(url).with(auth));
    }

    String pw() { return jdbc.queryForObject("SELECT password FROM usr WHERE id = " + ID, String.class); }

    long updates() { return events.stream(UserEvent.class).filter(e -> e.getType() == UserEvent.Type.UPDATE).count(); }

    void fails(ResultActions r, String msg) throws Exception {
        r.andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.errorCode").value(400))
                .andExpect(jsonPath("$.errorMessage").value(msg));
    }

    @Test
    void initialUserAndBasicLogin() throws Exception {
        get("/api/user/get-user", basic("epadmin", "epadmin")).andExpect(jsonPath("$.username").value("epadmin"))
                .andExpect(jsonPath("$.roles[*].name", hasItem("ADMIN")));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM usr u JOIN users_roles ur ON ur.user_id = u.id JOIN role r"
                + " ON r.id = ur.role_id AND r.name = 'ADMIN' WHERE u.username = 'epadmin'", Integer.class)).isEqualTo(1);
        mvc.perform(MockMvcRequestBuilders.get("/api/user/get-user")).andExpect(status().isUnauthorized())
                .andExpect(jsonPath("$.result").value(false)).andExpect(jsonPath("$.message").isNotEmpty());
        get("/api/user/list", basic("t3_user", "pw")).andExpect(status().isForbidden());
    }

    @Test
    void create() throws Exception {
        String json = "{\"username\":\"t3_new\",\"password\":\"np\",\"roles\":[{\"id\":1}]}";
        post("/api/user/create", json).andExpect(jsonPath("$.success").value(true));
        get("/api/user/get-user", basic("t3_new", "np")).andExpect(jsonPath("$.roles[*].name", contains("ADMIN")));
        fails(post("/api/user/create", json), "User with this login exists");
        // a non-admin caller gets no roles, and another user's id does not overwrite that user
        mvc.perform(MockMvcRequestBuilders.post("/api/user/create").with(basic("t3_user", "pw")).contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":" + ID + ",\"username\":\"t3_self\",\"password\":\"sp\",\"roles\":[{\"id\":1}]}"))
                .andExpect(jsonPath("$.success").value(true));
        get("/api/user/get-user", basic("t3_self", "sp")).andExpect(jsonPath("$.roles").isEmpty());
        get("/api/user/get-user", basic("t3_user", "pw")).andExpect(jsonPath("$.username").value("t3_user"));
        assertThat(events.stream(UserEvent.class).filter(e -> e.getType() == UserEvent.Type.CREATE)).hasSize(2);
    }

    @Test
    void save() throws Exception {
        fails(post("/api/user/save", "{\"username\":\"t3_user\"}"), "User id is required");
        fails(post("/api/user/save", "{\"id\":990399,\"username\":\"t3_x\"}"), "User with this id does not exist");
        String hash = pw();
        post("/api/user/save", "{\"id\":" + ID + ",\"username\":\"t3_user\",\"password\":\"\",\"email\":\"e@x\"}")
                .andExpect(jsonPath("$.success").value(true));
        assertThat(pw()).isEqualTo(hash);
        post("/api/user/save", "{\"id\":" + ID + ",\"username\":\"t3_user\",\"password\":\"np\"}");
        assertThat(enc.matches("np", pw())).isTrue();
        assertThat(updates()).isEqualTo(2);
    }

    @Test
    void getAndListHidePasswords() throws Exception {
        RequestPostProcessor admin = basic("epadmin", "epadmin");
        get("/api/user/get/" + ID, admin).andExpect(jsonPath("$.username").value("t3_user"))
                .andExpect(content().string(not(containsString(HASH))));
        get("/api/user/list", admin).andExpect(jsonPath("$[*].username", hasItems("epadmin", "t3_user")))
                .andExpect(content().string(not(containsString(HASH))));
        get("/api/user/list-roles", admin).andExpect(jsonPath("$[*].name", hasItems("ADMIN", "USER")));
    }

    @Test
    void changePassword() throws Exception {
        String url = "/api/user/change-password";
        fails(post(url, "{\"password\":\"a\",\"confirmPassword\":\"a\"}"), "Id is required");
        fails(post(url, "{\"id\":" + ID + ",\"password\":\"\"}"), "Password is empty");
        fails(post(url, "{\"id\":" + ID + ",\"password\":\"a\",\"confirmPassword\":\"b\"}"), "Passwords do not match");
        fails(post(url, "{\"id\":990399,\"password\":\"a\",\"confirmPassword\":\"a\"}"), "User not found");
        post(url, "{\"id\":" + ID + ",\"password\":\"a\",\"confirmPassword\":\"a\"}").andExpect(jsonPath("$.success").value(true));
        get("/api/user/get-user", basic("t3_user", "a")).andExpect(jsonPath("$.username").value("t3_user"));
    }

    @Test
    void setAndDeleteRoles() throws Exception {
        fails(post("/api/user/set-role", "{\"id\":" + ID + ",\"role\":[\"NOPE\"]}"), "Role not found");
        post("/api/user/set-role", "{\"id\":" + ID + ",\"role\":[\"ADMIN\"]}").andExpect(jsonPath("$.success").value(true));
        get("/api/user/list", basic("t3_user", "pw")).andExpect(status().isOk());
        get("/api/user/delete-role/" + ID, basic("epadmin", "epadmin")).andExpect(jsonPath("$.success").value(true));
        assertThat(jdbc.queryForObject("SELECT COUNT(*) FROM users_roles WHERE user_id = " + ID, Integer.class)).isZero();
        get("/api/user/get-user", basic("t3_user", "pw")).andExpect(status().isOk());
        assertThat(updates()).isEqualTo(2);
    }
}
