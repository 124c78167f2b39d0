-- Stands in for the data of the sync web service's database (see schema.sql): the plainest data set
-- the app needs to log in, build its device database, show the shell and synchronise.
-- Company DEMO; user ADMIN, password Admin123 (stored as its MD5 hex, as the device stores it).
-- One application tree MAIN -> node HOME -> one enabled item (location node) -> node CUSTOMERS.
-- Two synchronised data tables, both ways (syncOrder 3 = BOTH, synchroType 2 = DIFFERENTIAL):
-- sw_data_basePreference (the GDPR agreement row the app writes) and sw_data_customer.

INSERT INTO sw_sys_company (company_ID, companyCode, name) VALUES (1, 'DEMO', 'Demo company');
INSERT INTO sw_sys_language (language_ID, codeLanguage, designation) VALUES (1, 'EN', 'English');
INSERT INTO sw_sys_device (device_ID, name, password, company_ID, language_ID, baseUser_ID, passwordExpiry, enabled) VALUES (1, 'ADMIN', 'e64b78fc3bc91bcbc7dc232ba8ec59e0', 1, 1, 1, NULL, 1);

INSERT INTO sw_data_baseUserTree (baseUserTree_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeBaseUserTree, label, baseusertree_ID_parent) VALUES (1, '2024-01-01 00:00:00', 0, 0, 0, 1, 'ROOT', 'Root', NULL);
INSERT INTO sw_data_baseUser (baseUser_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeBaseUser, name, supervisor, baseusertree_ID, structureNav) VALUES (1, '2024-01-01 00:00:00', 0, 0, 0, 1, 'ADMIN', 'Administrator', 1, 1, 0);
INSERT INTO sw_data_baseVariable (baseVariable_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeBaseVariable, value) VALUES (1, '2024-01-01 00:00:00', 0, 0, 0, 1, 'mobileVersionBDD', '1');

INSERT INTO sw_data_confScript (confScript_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeConfScript, label, script) VALUES (1, '2024-01-01 00:00:00', 0, 0, 0, 1, 'Application_Initialize', 'Application start', '');
INSERT INTO sw_data_confNode (confNode_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeConfNode, codeAlias, label, translationKey, typeMenu, confitem_ID, confScript_ID_open, confScript_ID_close, backscript) VALUES (1, '2024-01-01 00:00:00', 0, 0, 0, 1, 'HOME', 'HOME', 'Home', NULL, 0, NULL, NULL, NULL, 0);
INSERT INTO sw_data_confNode (confNode_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeConfNode, codeAlias, label, translationKey, typeMenu, confitem_ID, confScript_ID_open, confScript_ID_close, backscript) VALUES (2, '2024-01-01 00:00:00', 0, 0, 0, 1, 'CUSTOMERS', 'CUSTOMERS', 'Customers', NULL, 0, 1, NULL, NULL, 0);
INSERT INTO sw_data_confItem (confItem_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeConfItem, aliasCode, label, translationKey, location, orderNumber, persistantElement, enabled, confnode_ID, conffunction_ID, confNode_ID_parent) VALUES (1, '2024-01-01 00:00:00', 0, 0, 0, 1, 'CUSTOMERS', 'CUSTOMERS', 'Customers', NULL, 'node', 1, 0, 1, 2, NULL, 1);
INSERT INTO sw_data_confTree (confTree_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeConfTree, label, confnode_ID, conftheme_ID, debugMode, confXmlModel_ID, platform) VALUES (1, '2024-01-01 00:00:00', 0, 0, 0, 1, 'MAIN', 'Main application', 1, NULL, 0, NULL, NULL);

INSERT INTO sw_sys_metaTable (metaTable_ID, codeMetaTable, schemaTable, name, company_ID) VALUES (1, 'sw_data_basePreference', 'sw_data_basePreference', 'Preferences', 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (1, 1, 1, 'codeBasePreference', 4, 50, 'Code', 1, 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (2, 1, 2, 'moduleName', 4, 100, 'Module', 1, 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (3, 1, 3, 'subModuleName', 4, 100, 'Submodule', 1, 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (4, 1, 4, 'varCode', 4, 100, 'Variable', 1, 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (5, 1, 5, 'device_ID', 2, 0, 'Device', 1, 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (6, 1, 6, 'varValue', 5, 0, 'Value', 1, 1);
INSERT INTO sw_sys_metaTable (metaTable_ID, codeMetaTable, schemaTable, name, company_ID) VALUES (2, 'sw_data_customer', 'sw_data_customer', 'Customers', 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (7, 2, 1, 'codeCustomer', 4, 50, 'Code', 1, 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (8, 2, 2, 'name', 4, 100, 'Name', 1, 1);
INSERT INTO sw_sys_metaColumn (metacolumn_ID, metaTable_ID, position, schemaColumn, schemaColumnType, schemaColumnLength, name, mobileEdit, mobileVisible) VALUES (9, 2, 3, 'city', 4, 100, 'City', 1, 1);

INSERT INTO sw_sys_syncGroup (syncgroup_ID, name) VALUES (1, 'Total');
INSERT INTO sw_sys_syncAction (syncaction_ID, name, syncOrder, synchroType, metatable_ID, mobileFilter, serverFilter, validityStartDate, validityEndDate) VALUES (1, 'Preferences', 3, 2, 1, NULL, NULL, NULL, NULL);
INSERT INTO sw_sys_syncAction (syncaction_ID, name, syncOrder, synchroType, metatable_ID, mobileFilter, serverFilter, validityStartDate, validityEndDate) VALUES (2, 'Customers', 3, 2, 2, NULL, NULL, NULL, NULL);
INSERT INTO sw_sys_syncGroupAction (syncgroupaction_ID, syncgroup_ID, syncaction_ID, position) VALUES (1, 1, 1, 1);
INSERT INTO sw_sys_syncGroupAction (syncgroupaction_ID, syncgroup_ID, syncaction_ID, position) VALUES (2, 1, 2, 2);

INSERT INTO sw_data_customer (customer_ID, creatDate, device_ID_creat, syncStatus, srvExport, company_ID, codeCustomer, name, city) VALUES (1, '2024-01-01 00:00:00', 0, 0, 0, 1, 'C0001', 'First customer', 'Lyon');
