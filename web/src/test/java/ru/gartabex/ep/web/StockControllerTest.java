package ru.gartabex.ep.web;

import static org.assertj.core.api.Assertions.*;
import static org.springframework.security.test.web.servlet.request.SecurityMockMvcRequestPostProcessors.httpBasic;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.*;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.fasterxml.jackson.databind.ObjectMapper;
import java.time.LocalDateTime;
import org.junit.jupiter.api.*;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.*;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;
import ru.gartabex.ep.dto.StockDto;
import ru.gartabex.ep.web.dao.StockLogDao;

@SpringBootTest
@AutoConfigureMockMvc
class StockControllerTest {
    @Autowired MockMvc mvc;
    @Autowired JdbcTemplate jdbc;
    @Autowired ObjectMapper om;
    @Autowired StockLogDao logDao;

    @BeforeEach
    void rows() {
        for (String t : new String[]{"stock", "stock_log", "stock_receipt", "stock_receipt_item", "nomenclature", "storage"})
            jdbc.update("DELETE FROM " + t);
        jdbc.update("INSERT INTO storage(id, storage_name) VALUES (1, 'A'), (2, 'B')");
        jdbc.update("INSERT INTO nomenclature(id, item_name, custom_description, vendor, bar_code) VALUES "
                + "(1, 'Тонер', NULL, 'HP', 'B1'), (2, ' ', 'Барабан', 'Xerox', 'B2')");
        jdbc.update("INSERT INTO stock(id, item_id, item_count, storage_id) VALUES (10, 2, 3, 2), (11, 2, 0, 1)");
    }

    ResultActions call(MockHttpServletRequestBuilder rq, String json) throws Exception {
        return mvc.perform(rq.with(httpBasic("epadmin", "epadmin")).contentType(MediaType.APPLICATION_JSON).content(json));
    }

    long count(String sql) {
        return jdbc.queryForObject(sql, Long.class);
    }

    @Test
    void addGetUpdateList() throws Exception {
        call(post("/api/v2/stock/add"), "{\"itemId\":1,\"itemCount\":5,\"storageId\":1}").andExpect(status().isOk());
        call(get("/api/v2/stock/get?itemId=1"), "").andExpect(jsonPath("$.itemCount").value(5));
        // the update changes its own row only, not the same item in another storage
        call(patch("/api/v2/stock/update"), "{\"id\":10,\"itemId\":2,\"itemCount\":7,\"storageId\":2}").andExpect(status().isOk());
        assertThat(jdbc.queryForList("SELECT CONCAT(id, ':', item_count, ':', storage_id) FROM stock WHERE item_id = 2", String.class))
                .containsExactlyInAnyOrder("10:7:2", "11:0:1");
        byte[] body = call(get("/api/v2/stock/list"), "").andReturn().getResponse().getContentAsByteArray();
        assertThat(om.readValue(body, StockDto[].class))
                .extracting("itemId", "itemCount", "storageName", "vendorName", "article", "requestDescription")
                .containsExactlyInAnyOrder(tuple(1L, 5L, "A", "HP", "B1", "Тонер"), tuple(2L, 7L, "B", "Xerox", "B2", "Барабан"));
    }

    @Test
    void receiptMergesRaisesCreatesAndLogs() throws Exception {
        call(post("/api/v2/stock/receipt"), "{\"storageId\":2,\"deliveryDate\":\"2024-03-01\",\"comment\":\"  партия \","
                + "\"items\":[{\"nomenclatureId\":1,\"count\":2},{\"nomenclatureId\":2,\"count\":4},{\"nomenclatureId\":1,\"count\":3}]}")
                .andExpect(status().isOk());
        assertThat(jdbc.queryForMap("SELECT storage_id, delivery_date, comment FROM stock_receipt").values())
                .containsExactly(2, java.sql.Date.valueOf("2024-03-01"), "партия");
        assertThat(jdbc.queryForList("SELECT CONCAT(item_id, ':', item_count) FROM stock_receipt_item", String.class))
                .containsExactlyInAnyOrder("1:5", "2:4");
        assertThat(jdbc.queryForList("SELECT CONCAT(item_id, ':', item_count) FROM stock WHERE storage_id = 2", String.class))
                .containsExactlyInAnyOrder("1:5", "2:7");
        assertThat(count("SELECT COUNT(*) FROM stock_log WHERE change_type = 'MANUAL'")).isEqualTo(2);
        var log = logDao.getLogByDate(LocalDateTime.parse("2024-02-29T00:00"), LocalDateTime.parse("2024-03-02T00:00"));
        assertThat(log).extracting("itemId", "requestDescription")
                .containsExactlyInAnyOrder(tuple(1L, "Поступление: 5 шт.. партия"), tuple(2L, "Поступление: 4 шт.. партия"));
        StockDto first = log.get(0);
        first.setRequestDescription("исправлено");
        first.setWriteOffDevice(9L);
        logDao.updateLogItem(first);
        assertThat(count("SELECT write_off_device FROM stock_log WHERE request_description = 'исправлено' AND id = " + first.getId())).isEqualTo(9);
    }

    @Test
    void receiptChecksAnswerWithTheirMessage() {
        String date = "\"deliveryDate\":\"2024-03-01\"", item = "\"items\":[{\"nomenclatureId\":1,\"count\":1}]";
        String[][] cases = {
                {"{" + date + "," + item + "}", "Укажите склад"},
                {"{\"storageId\":1," + item + "}", "Укажите дату поставки"},
                {"{\"storageId\":1," + date + ",\"items\":[]}", "Добавьте позиции поступления"},
                {"{\"storageId\":99," + date + "," + item + "}", "Склад не найден"},
                {"{\"storageId\":1," + date + ",\"items\":[{\"nomenclatureId\":99,\"count\":1}]}", "Номенклатура не найдена"},
                {"{\"storageId\":1," + date + ",\"items\":[{\"nomenclatureId\":1,\"count\":0}]}", "Количество должно быть больше нуля"}};
        // no handler maps IllegalArgumentException: it leaves the controller unhandled (HTTP 500 without the message)
        for (String[] c : cases)
            assertThatThrownBy(() -> call(post("/api/v2/stock/receipt"), c[0]))
                    .hasRootCauseInstanceOf(IllegalArgumentException.class).hasRootCauseMessage(c[1]);
        assertThat(count("SELECT COUNT(*) FROM stock_receipt") + count("SELECT COUNT(*) FROM stock_log")).isZero();
    }

    @Test
    void moveWritesOffToDevice() throws Exception {
        call(post("/api/v2/stock/move"), "{\"itemId\":2,\"storageId\":2,\"count\":2,\"deviceId\":77}")
                .andExpect(jsonPath("$.success").value(true));
        assertThat(count("SELECT item_count FROM stock WHERE id = 10")).isEqualTo(1);
        assertThat(jdbc.queryForMap("SELECT item_id, write_off_device, change_type FROM stock_log").values())
                .containsExactly(2L, 77L, "WRITE_OFF");
        assertThat(logDao.getLogByDate(LocalDateTime.now().minusHours(1), LocalDateTime.now().plusHours(1)))
                .extracting("itemId", "writeOffDevice").containsExactly(tuple(2L, 77L));
    }

    @Test
    void moveOfMissingRowOrTooMuchFails() throws Exception {
        call(post("/api/v2/stock/move"), "{\"itemId\":1,\"storageId\":2,\"count\":1,\"deviceId\":77}")
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("Позиция склада не найдена"));
        call(post("/api/v2/stock/move"), "{\"itemId\":2,\"storageId\":2,\"count\":4,\"deviceId\":77}")
                .andExpect(jsonPath("$.success").value(false)).andExpect(jsonPath("$.message").value("Недостаточно на складе: 3 шт."));
        assertThat(count("SELECT item_count FROM stock WHERE id = 10")).isEqualTo(3);
        assertThat(count("SELECT COUNT(*) FROM stock_log")).isZero();
    }
}
