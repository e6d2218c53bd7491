-- Every table that the program reads or writes; Spring runs this at each start.

-- The workflow engine's tables that the program's SQL names.
CREATE TABLE IF NOT EXISTS processdefinitions (oid DECIMAL(19,0) PRIMARY KEY, name VARCHAR(255) NOT NULL);
CREATE TABLE IF NOT EXISTS processes (id VARCHAR(100) PRIMARY KEY, pdefname VARCHAR(255), processdefinition DECIMAL(19,0));
CREATE TABLE IF NOT EXISTS activities (id VARCHAR(100) PRIMARY KEY, processid VARCHAR(100), pdefname VARCHAR(255), activitydefinitionid VARCHAR(100));
CREATE TABLE IF NOT EXISTS assignmentstable (activityprocessid VARCHAR(100), activityprocessdefname VARCHAR(255));

CREATE TABLE IF NOT EXISTS external_db_conf (id BIGINT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), driver VARCHAR(255),
  url VARCHAR(1000), login VARCHAR(100), password VARCHAR(100));

CREATE TABLE IF NOT EXISTS pm_comments (id BIGINT AUTO_INCREMENT PRIMARY KEY, process_id VARCHAR(100), activity_id VARCHAR(100),
  user_id VARCHAR(100), created BIGINT, comment_text VARCHAR(4000));

CREATE TABLE IF NOT EXISTS pm_client_budget_process (processId VARCHAR(100), rok VARCHAR(10), ck VARCHAR(100), rep_line VARCHAR(100),
  projekt VARCHAR(100), unit VARCHAR(100), region VARCHAR(100), cer VARCHAR(100), mer VARCHAR(100), kwota DOUBLE);
CREATE TABLE IF NOT EXISTS pm_client_budget_status (rok VARCHAR(10), ck VARCHAR(100), rep_line VARCHAR(100), projekt VARCHAR(100),
  unit VARCHAR(100), region VARCHAR(100), cer VARCHAR(100), mer VARCHAR(100), zarezerwowane DOUBLE, skonsumowane DOUBLE);

CREATE TABLE IF NOT EXISTS doc_classes (id BIGINT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE IF NOT EXISTS document_templates (id BIGINT PRIMARY KEY, name VARCHAR(255));

CREATE TABLE IF NOT EXISTS roles (id BIGINT PRIMARY KEY, name VARCHAR(255));
CREATE TABLE IF NOT EXISTS participant_roles (package_id VARCHAR(100), process_def_id VARCHAR(100), participant_id VARCHAR(100), role_id BIGINT);
CREATE TABLE IF NOT EXISTS users (user_name VARCHAR(100) PRIMARY KEY, first_name VARCHAR(100), last_name VARCHAR(100));
CREATE TABLE IF NOT EXISTS user_roles (user_name VARCHAR(100), role_id BIGINT);
CREATE TABLE IF NOT EXISTS org_units (symbol VARCHAR(100) PRIMARY KEY, parent_symbol VARCHAR(100));

CREATE TABLE IF NOT EXISTS variable_set_values (process_id VARCHAR(100), activity_id VARCHAR(100), variable_id VARCHAR(100),
  variable_value VARCHAR(10000));

CREATE TABLE IF NOT EXISTS purchases (id_wniosku VARCHAR(100) PRIMARY KEY, id_procesu VARCHAR(100), wnioskujacy VARCHAR(255),
  data_wniosku VARCHAR(30), typ_wniosku VARCHAR(10), numer_mer VARCHAR(100), numer_cer VARCHAR(100), waluta VARCHAR(10), kurs DOUBLE,
  laczna_wartosc_netto DOUBLE, status_wniosku VARCHAR(100), jednostka_organizacyjna VARCHAR(100), nr_dostawcy VARCHAR(100));
CREATE TABLE IF NOT EXISTS purchase_items (id INT PRIMARY KEY, id_wniosku VARCHAR(100), nr_linii INT, asortyment VARCHAR(255),
  rep_line VARCHAR(100), ck VARCHAR(100), product_category VARCHAR(100), projekt VARCHAR(100), brand VARCHAR(100), unit VARCHAR(100),
  klient VARCHAR(100), ilosc INT, jm VARCHAR(20), cena_jednostkowa DOUBLE, odbieram_ilosc DOUBLE, odbieram_wartosc DOUBLE,
  wartosc_netto DOUBLE, region VARCHAR(100));
CREATE TABLE IF NOT EXISTS purchase_receptions (id INT PRIMARY KEY, id_wniosku VARCHAR(100), nr_linii INT, pozostala_ilosc DOUBLE,
  pozostala_wartosc DOUBLE);
CREATE TABLE IF NOT EXISTS purchase_invoices (id INT PRIMARY KEY, id_wniosku VARCHAR(100), nr_linii INT, nr_faktury VARCHAR(100),
  nr_dziennika VARCHAR(100), ilosc_z_faktury DOUBLE, wartosc_z_faktury DOUBLE);
