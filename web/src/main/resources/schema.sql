-- Схема базы am (MariaDB, lower_case_table_names=1, сессии с ANSI_QUOTES); применяется при каждом старте
CREATE TABLE IF NOT EXISTS usr (
    id BIGINT PRIMARY KEY,
    username VARCHAR(255) NOT NULL UNIQUE,
    email VARCHAR(255),
    first_name VARCHAR(255),
    last_name VARCHAR(255),
    password VARCHAR(255),
    active BOOLEAN NOT NULL DEFAULT TRUE,
    print_permission BOOLEAN NOT NULL DEFAULT FALSE,
    color_print_permission BOOLEAN NOT NULL DEFAULT FALSE,
    duplex_permission BOOLEAN NOT NULL DEFAULT FALSE
);
CREATE TABLE IF NOT EXISTS role (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(64) NOT NULL UNIQUE
);
CREATE TABLE IF NOT EXISTS users_roles (
    user_id BIGINT NOT NULL,
    role_id BIGINT NOT NULL,
    roles VARCHAR(64),
    PRIMARY KEY (user_id, role_id)
);
CREATE TABLE IF NOT EXISTS hibernate_sequences (
    sequence_name VARCHAR(255) PRIMARY KEY,
    next_val BIGINT
);
CREATE TABLE IF NOT EXISTS printers (
    id INT AUTO_INCREMENT PRIMARY KEY,
    login VARCHAR(64),
    password VARCHAR(64),
    macAddress VARCHAR(64) NOT NULL DEFAULT '',
    vendor INT NOT NULL DEFAULT 0,
    name VARCHAR(255),
    alias VARCHAR(255),
    sn VARCHAR(128) NOT NULL DEFAULT '',
    ip BIGINT,
    `9100` BOOLEAN NOT NULL DEFAULT FALSE,
    `515` BOOLEAN NOT NULL DEFAULT FALSE,
    `631` BOOLEAN NOT NULL DEFAULT FALSE,
    snmp BOOLEAN NOT NULL DEFAULT TRUE,
    CommunityName VARCHAR(64) NOT NULL DEFAULT 'public',
    date_born DATETIME,
    date_last DATETIME,
    state INT NOT NULL DEFAULT 0,
    printTech INT,
    format VARCHAR(16),
    color INT,
    counter INT,
    device_port VARCHAR(16),
    protocol VARCHAR(16),
    date_format VARCHAR(32),
    job_collector_flag BOOLEAN NOT NULL DEFAULT FALSE,
    deleted BOOLEAN DEFAULT FALSE,
    model_id INT
);
CREATE TABLE IF NOT EXISTS counterLog (
    id INT AUTO_INCREMENT PRIMARY KEY,
    idDev INT NOT NULL,
    counterValue INT,
    timeSetValue DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS logs (
    id INT AUTO_INCREMENT PRIMARY KEY,
    devid INT,
    idEvent INT,
    text VARCHAR(255),
    timeInsert DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS device_groups (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255),
    description VARCHAR(255),
    is_active BOOLEAN NOT NULL DEFAULT TRUE
);
CREATE TABLE IF NOT EXISTS ips (
    id INT AUTO_INCREMENT PRIMARY KEY,
    ip_from VARCHAR(15),
    ip_to VARCHAR(15),
    name VARCHAR(255),
    is_active BOOLEAN NOT NULL DEFAULT TRUE,
    default_group INT
);
CREATE TABLE IF NOT EXISTS device_group_link (
    printer_id INT NOT NULL,
    group_id INT NOT NULL,
    INDEX (printer_id)
);
CREATE TABLE IF NOT EXISTS user_device_group (
    user_id BIGINT NOT NULL,
    device_group_id BIGINT NOT NULL,
    PRIMARY KEY (user_id, device_group_id)
);
CREATE TABLE IF NOT EXISTS storage (
    id INT AUTO_INCREMENT PRIMARY KEY,
    storage_name VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS nomenclature (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    item_name VARCHAR(255),
    custom_description VARCHAR(255),
    vendor VARCHAR(255),
    bar_code VARCHAR(64)
);
CREATE TABLE IF NOT EXISTS stock (
    id INT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT NOT NULL,
    item_count BIGINT NOT NULL DEFAULT 0,
    storage_id INT,
    modify_date DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS stock_log (
    id INT AUTO_INCREMENT PRIMARY KEY,
    item_id BIGINT,
    request_date DATETIME,
    request_description VARCHAR(255),
    write_off_device BIGINT,
    change_type VARCHAR(32)
);
CREATE TABLE IF NOT EXISTS stock_receipt (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    storage_id INT NOT NULL,
    delivery_date DATE NOT NULL,
    comment VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS stock_receipt_item (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    receipt_id BIGINT NOT NULL,
    item_id BIGINT NOT NULL,
    item_count BIGINT NOT NULL
);
CREATE TABLE IF NOT EXISTS properties (
    parameter VARCHAR(64) PRIMARY KEY,
    prop_value VARCHAR(255),
    description VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS iana (
    id INT PRIMARY KEY,
    vendor VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS codDesc (
    id INT AUTO_INCREMENT PRIMARY KEY,
    `group` VARCHAR(64) NOT NULL,
    idInGroup VARCHAR(16) NOT NULL,
    description VARCHAR(255),
    UNIQUE (`group`, idInGroup)
);
CREATE TABLE IF NOT EXISTS suppliesLog (
    id INT AUTO_INCREMENT PRIMARY KEY,
    devId INT NOT NULL,
    type VARCHAR(8),
    color VARCHAR(32),
    val VARCHAR(16),
    description VARCHAR(255),
    snSupp VARCHAR(64) NOT NULL DEFAULT '',
    timeInsert DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP
);
CREATE TABLE IF NOT EXISTS supplies_type (
    id INT PRIMARY KEY,
    nameRus VARCHAR(255)
);
CREATE TABLE IF NOT EXISTS alertLog (
    id INT AUTO_INCREMENT PRIMARY KEY,
    devId INT NOT NULL,
    TimeInsert DATETIME NOT NULL DEFAULT CURRENT_TIMESTAMP,
    hrDeviceIndex INT,
    prtAlertIndex VARCHAR(16),
    prtAlertSeverityLevel VARCHAR(16),
    prtAlertTrainingLevel VARCHAR(16),
    prtAlertGroup VARCHAR(16),
    prtAlertGroupIndex VARCHAR(16),
    prtAlertLocation VARCHAR(16),
    prtAlertCode VARCHAR(16),
    prtAlertDescription VARCHAR(255),
    prtAlertTime VARCHAR(32),
    alertEnd DATETIME,
    life INT
);
CREATE TABLE IF NOT EXISTS device_model (
    id INT AUTO_INCREMENT PRIMARY KEY,
    name VARCHAR(255) NOT NULL UNIQUE,
    vendor INT NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS job_price (
    id INT AUTO_INCREMENT PRIMARY KEY,
    model_id INT,
    color INT,
    format VARCHAR(16),
    price DECIMAL(10, 2) NOT NULL DEFAULT 0
);
CREATE TABLE IF NOT EXISTS snmp_credential (
    printer_id BIGINT PRIMARY KEY,
    port INT NOT NULL DEFAULT 161,
    community VARCHAR(64),
    version VARCHAR(8),
    v3_username VARCHAR(64),
    v3_password VARCHAR(128),
    v3_password_hash VARCHAR(16),
    v3_encrypt_password VARCHAR(128),
    v3_encrypt_password_hash VARCHAR(16)
);
CREATE TABLE IF NOT EXISTS print_job (
    id BIGINT AUTO_INCREMENT PRIMARY KEY,
    device_id BIGINT,
    job_owner VARCHAR(255),
    job_end_time DATETIME NOT NULL
);
