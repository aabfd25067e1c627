package ru.gartabex.ep;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@SpringBootApplication(scanBasePackages = {"ru.gartabex.ep", "ru.daltavex.auth"})
@EntityScan("ru.daltavex.auth")
@EnableJpaRepositories("ru.daltavex.auth")
public class EpApplication {

    public static void main(String[] args) {
        SpringApplication.run(EpApplication.class, args);
    }
}
