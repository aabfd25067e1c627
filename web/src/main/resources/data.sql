-- Начальные строки: роли, параметры, производители (iana), типы расходных материалов Printer-MIB
INSERT IGNORE INTO role (id, name) VALUES (1, 'ADMIN'), (2, 'USER');
INSERT IGNORE INTO properties (parameter, prop_value, description) VALUES
    ('timeZone', '3', 'Часовой пояс, ч'),
    ('alertSupp', '10', 'Порог уровня расходных материалов, %');
INSERT IGNORE INTO iana (id, vendor) VALUES
    (0, 'Unknown'), (11, 'HP'), (236, 'Samsung'), (253, 'Xerox'), (367, 'Ricoh'), (641, 'Lexmark'),
    (1248, 'Epson'), (1347, 'Kyocera'), (1602, 'Canon'), (2435, 'Brother'), (18334, 'Konica Minolta');
INSERT IGNORE INTO supplies_type (id, nameRus) VALUES
    (1, 'Другое'), (2, 'Неизвестно'), (3, 'Тонер'), (4, 'Отработанный тонер'), (5, 'Чернила'),
    (6, 'Картридж с чернилами'), (7, 'Красящая лента'), (8, 'Отработанные чернила'), (9, 'Фотобарабан'),
    (10, 'Девелопер'), (11, 'Масло фьюзера'), (12, 'Твёрдые чернила'), (13, 'Восковая лента'),
    (14, 'Отработанный воск'), (15, 'Фьюзер'), (16, 'Коротрон'), (17, 'Фитиль фьюзера'),
    (18, 'Узел очистки'), (19, 'Чистящая подушка фьюзера'), (20, 'Узел переноса'),
    (21, 'Тонер-картридж'), (22, 'Смазчик фьюзера');
INSERT IGNORE INTO codDesc (`group`, idInGroup, description)
    SELECT 'PrtMarkerSuppliesType', CAST(id AS CHAR), nameRus FROM supplies_type;
