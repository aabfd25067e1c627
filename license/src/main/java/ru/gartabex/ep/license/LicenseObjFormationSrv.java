package ru.gartabex.ep.license;

import java.time.LocalDateTime;
import java.util.HashMap;
import java.util.Map;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Формирование объекта лицензии из JSON вида
 * {"client":"...","serialKeyNumber":"...","expirationDate":"2030-01-01T00:00:00",
 * "functions":{"имя":{"functionId":"SnmpService","functionDuration":"2030-01-01T00:00:00","useCount":100}}}
 */
public class LicenseObjFormationSrv {

    private LicenseObjFormationSrv() {
    }

    public static LicenseObj getLicenceObjFromJson(String json) {
        JSONObject jsonObject;
        try {
            jsonObject = (JSONObject) new JSONParser().parse(json);
        } catch (ParseException e) {
            throw new IllegalArgumentException("Неверный формат данных лицензии", e);
        }
        Map<String, FunctionObj> functions = new HashMap<>();
        JSONObject jsonFunctions = (JSONObject) jsonObject.get("functions");
        for (Object name : jsonFunctions.keySet()) {
            JSONObject func = (JSONObject) jsonFunctions.get(name);
            functions.put((String) name, new FunctionObj(
                    (String) func.get("functionId"),
                    LocalDateTime.parse((String) func.get("functionDuration")),
                    ((Number) func.get("useCount")).intValue()));
        }
        return new LicenseObj(
                (String) jsonObject.get("client"),
                (String) jsonObject.get("serialKeyNumber"),
                LocalDateTime.parse((String) jsonObject.get("expirationDate")),
                functions);
    }
}
