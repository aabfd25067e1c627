package ru.gartabex.ep.auth;

import static org.hamcrest.Matchers.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import javax.servlet.http.Cookie;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(properties = "app.type=form")
@AutoConfigureMockMvc
class FormLoginTest {
    @Autowired MockMvc mvc;

    @Test
    void formLoginAndLogout() throws Exception {
        mvc.perform(get("/login")).andExpect(status().isOk()).andExpect(content().string(allOf(
                containsString("action=\"/login\""), containsString("name=\"username\""), containsString("name=\"password\""))));
        mvc.perform(post("/login").param("username", "epadmin").param("password", "bad"))
                .andExpect(redirectedUrl("/login?error"));
        Cookie session = mvc.perform(post("/login").param("username", "epadmin").param("password", "epadmin"))
                .andExpect(redirectedUrl("/")).andExpect(cookie().exists("LINO_SESSION"))
                .andReturn().getResponse().getCookie("LINO_SESSION");
        mvc.perform(get("/api/user/get-user").cookie(session)).andExpect(jsonPath("$.username").value("epadmin"));
        mvc.perform(post("/logout").cookie(session)).andExpect(redirectedUrl("/login?logout"));
        mvc.perform(get("/api/user/get-user").cookie(session)).andExpect(redirectedUrlPattern("**/login"));
    }
}
