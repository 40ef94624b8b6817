-- stand-in for the Oracle server's tables, run by H2 at every connection (see conf.txt)
CREATE TABLE IF NOT EXISTS customers (id NUMBER(10) PRIMARY KEY, name VARCHAR2(40), city VARCHAR2(40));
MERGE INTO customers KEY (id) VALUES (1, 'Anna', 'Köln');
MERGE INTO customers KEY (id) VALUES (2, 'Bernd', NULL);
CREATE TABLE IF NOT EXISTS orders (id NUMBER(10) PRIMARY KEY, customer_id NUMBER(10), amount NUMBER(10,2));
MERGE INTO orders KEY (id) VALUES (10, 1, 99.5);
MERGE INTO orders KEY (id) VALUES (11, 2, 12);
