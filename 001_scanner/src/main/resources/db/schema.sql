-- Tables the database jobs use (Oracle SQL; loads into the H2 stand-in in Oracle mode).
-- LB_BLOB_DOCS holds uploaded documents under ids taken from LB_BLOB_DOCS_SEQ.
CREATE SEQUENCE LB_BLOB_DOCS_SEQ START WITH 1 INCREMENT BY 1;
CREATE TABLE LB_BLOB_DOCS (DOC_ID NUMBER(10) PRIMARY KEY, DOC_BLOB BLOB);
-- A user table whose rows are keyed by one column or by two (keys given as "id|type").
CREATE TABLE USER_DOCS (DOC_ID NUMBER(10), DOC_TYPE VARCHAR2(20), DOC_NAME VARCHAR2(200), DOC BLOB);
