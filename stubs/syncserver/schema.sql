-- Stands in for the database of the sync web service (the SOAP server the app reaches at its sync URL).
-- Schema of the server's own SQLite database, created by syncserver.py on first start.
-- The sw_sys_ and sw_data_ tables have the layout the app reads on the device: CreateNewDatabase sends
-- them (structure and rows) as the device's first database. Every sw_data_ table starts with its key
-- <x>_ID and the 8 generic columns, in the order the app's generic table relies on.
-- The srv_ tables are the server's own bookkeeping (sessions, change log, sync state) and never
-- leave the server.

CREATE TABLE sw_sys_company (company_ID INTEGER NOT NULL PRIMARY KEY, companyCode VARCHAR(50) NOT NULL, name VARCHAR(100));
CREATE TABLE sw_sys_language (language_ID INTEGER NOT NULL PRIMARY KEY, codeLanguage VARCHAR(10) NOT NULL, designation VARCHAR(100));
CREATE TABLE sw_sys_device (device_ID INTEGER NOT NULL PRIMARY KEY, name VARCHAR(100) NOT NULL, password VARCHAR(64), company_ID INTEGER NOT NULL, language_ID INTEGER, baseUser_ID INTEGER, passwordExpiry TIMESTAMP, enabled INTEGER NOT NULL DEFAULT 1);
CREATE TABLE sw_sys_metaTable (metaTable_ID INTEGER NOT NULL PRIMARY KEY, codeMetaTable VARCHAR(100) NOT NULL, schemaTable VARCHAR(100) NOT NULL, name VARCHAR(100), company_ID INTEGER, metaProperties TEXT);
CREATE TABLE sw_sys_metaColumn (metacolumn_ID INTEGER NOT NULL PRIMARY KEY, metaTable_ID INTEGER NOT NULL, position INTEGER NOT NULL, schemaColumn VARCHAR(100) NOT NULL, schemaColumnType INTEGER NOT NULL, schemaColumnLength INTEGER, name VARCHAR(100), mobileEdit INTEGER DEFAULT 1, mobileMask VARCHAR(100), mobileVisible INTEGER DEFAULT 1, mobileMandatory INTEGER DEFAULT 0, defaultValue VARCHAR(100), metaTable_ID_foreign INTEGER, storageType INTEGER DEFAULT 0, metaProperties TEXT);
CREATE TABLE sw_sys_syncGroup (syncgroup_ID INTEGER NOT NULL PRIMARY KEY, name VARCHAR(100));
CREATE TABLE sw_sys_syncAction (syncaction_ID INTEGER NOT NULL PRIMARY KEY, name VARCHAR(100), syncOrder INTEGER NOT NULL, synchroType INTEGER NOT NULL, metatable_ID INTEGER NOT NULL, mobileFilter TEXT, serverFilter TEXT, validityStartDate VARCHAR(5), validityEndDate VARCHAR(5));
CREATE TABLE sw_sys_syncGroupAction (syncgroupaction_ID INTEGER NOT NULL PRIMARY KEY, syncgroup_ID INTEGER NOT NULL, syncaction_ID INTEGER NOT NULL, position INTEGER NOT NULL DEFAULT 0);
CREATE TABLE sw_sys_syncDeleteHistory (syncDeleteHistory_ID INTEGER NOT NULL PRIMARY KEY, deletionDate TIMESTAMP, supprUser_ID INTEGER, metatable_ID INTEGER NOT NULL, row_ID VARCHAR(20) NOT NULL);
CREATE TABLE sw_sys_deviceMaxId (tableName VARCHAR(100) NOT NULL, device_ID INTEGER NOT NULL, maxID INTEGER NOT NULL DEFAULT 0);

CREATE TABLE sw_data_baseVariable (baseVariable_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeBaseVariable VARCHAR(100) NOT NULL, value TEXT);
CREATE TABLE sw_data_baseUserTree (baseUserTree_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeBaseUserTree VARCHAR(50), label VARCHAR(100), baseusertree_ID_parent INTEGER);
CREATE TABLE sw_data_baseUser (baseUser_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeBaseUser VARCHAR(50), name VARCHAR(100), supervisor INTEGER DEFAULT 0, baseusertree_ID INTEGER, structureNav INTEGER DEFAULT 0, lastname VARCHAR(100), email VARCHAR(100));
CREATE TABLE sw_data_basePreference (basePreference_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeBasePreference VARCHAR(50), moduleName VARCHAR(100), subModuleName VARCHAR(100), varCode VARCHAR(100), device_ID INTEGER, varValue TEXT, categoryName VARCHAR(100));
CREATE TABLE sw_data_customer (customer_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeCustomer VARCHAR(50), name VARCHAR(100), city VARCHAR(100));
CREATE TABLE sw_data_baseGpsPosition (baseGpsPosition_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  baseuser_ID INTEGER, positionDate TIMESTAMP, longitude DOUBLE, latitude DOUBLE, satelliteNumber INTEGER, altitude DOUBLE, speed DOUBLE);

CREATE TABLE sw_data_confTree (confTree_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfTree VARCHAR(50), label VARCHAR(100), confnode_ID INTEGER, conftheme_ID INTEGER, debugMode INTEGER DEFAULT 0, confXmlModel_ID INTEGER, platform VARCHAR(20),
  metaTable_ID_activation INTEGER, metaColumn_ID_activation INTEGER, operatorActivation VARCHAR(20), valueActivation VARCHAR(100), queryActivation TEXT, referenceActivation VARCHAR(100));
CREATE TABLE sw_data_confXmlModel (confXmlModel_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfXmlModel VARCHAR(50), label VARCHAR(100), dataType VARCHAR(50), confXmlModel_ID_Parent INTEGER, dataContentMobile TEXT);
CREATE TABLE sw_data_confScript (confScript_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfScript VARCHAR(100), label VARCHAR(100), script TEXT);
CREATE TABLE sw_data_confNode (confNode_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfNode VARCHAR(50), codeAlias VARCHAR(50), label VARCHAR(100), translationKey VARCHAR(100), typeMenu INTEGER DEFAULT 0, confitem_ID INTEGER, confScript_ID_open INTEGER, confScript_ID_close INTEGER, backscript INTEGER DEFAULT 0, conftree_ID INTEGER);
CREATE TABLE sw_data_confFunction (confFunction_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfFunction VARCHAR(50), label VARCHAR(100), functionName VARCHAR(100), designer INTEGER DEFAULT 0, tableName VARCHAR(100), translationKey VARCHAR(100));
CREATE TABLE sw_data_confItem (confItem_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfItem VARCHAR(50), aliasCode VARCHAR(50), label VARCHAR(100), translationKey VARCHAR(100), location VARCHAR(50), orderNumber INTEGER DEFAULT 0, persistantElement INTEGER DEFAULT 0, enabled INTEGER DEFAULT 1,
  breakpoint INTEGER DEFAULT 0, flashingAlarm INTEGER DEFAULT 0, alarm INTEGER DEFAULT 0, environmentActivation VARCHAR(100), showResult INTEGER DEFAULT 0, hideIfDisabled INTEGER DEFAULT 0,
  confscript_ID_open INTEGER, confscript_ID_close INTEGER, activationTableName VARCHAR(100), activationFieldName VARCHAR(100), queryActivation TEXT, shellVariableActivation VARCHAR(100), activationOperator VARCHAR(20), valueActivation VARCHAR(100),
  confxmlmodel_ID_Search INTEGER, hypersearchParameters TEXT, nodeInsideHypersearch INTEGER DEFAULT 0, searchExtraQuery TEXT, imageCode VARCHAR(100),
  confnode_ID INTEGER, conffunction_ID INTEGER, confNode_ID_parent INTEGER, confxmlmodel_ID INTEGER, pageJump VARCHAR(100), notification VARCHAR(100), shellGroupVariable VARCHAR(100), backgroundColor VARCHAR(20), conftree_ID INTEGER);
CREATE TABLE sw_data_confFunctionParam (confFunctionParam_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfFunctionParam VARCHAR(50), confitem_ID INTEGER, parameterCode VARCHAR(100), parameterValue TEXT);
CREATE TABLE sw_data_confTheme (confTheme_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfTheme VARCHAR(50), label VARCHAR(100), enabled INTEGER DEFAULT 1);
CREATE TABLE sw_data_confThemeControl (confThemeControl_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfThemeControl VARCHAR(50), conftheme_ID INTEGER, controlName VARCHAR(100), controlParam VARCHAR(100), valueParam TEXT, platform VARCHAR(20));
CREATE TABLE sw_data_confThemePicture (confThemePicture_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codePicture VARCHAR(100), conftheme_ID INTEGER, platform VARCHAR(20), enabled INTEGER DEFAULT 1, dataPicture BLOB);
CREATE TABLE sw_data_confTranslation (confTranslation_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfTranslation VARCHAR(10), languageData BLOB);

-- Studio-player forms: model per function and display, its tabs, controls, control scripts and hidden fields.
CREATE TABLE sw_data_confModel (confModel_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  conffunction_ID INTEGER, confdisplay_ID INTEGER, confxmlmodel_ID INTEGER, metaColumn_ID_activation INTEGER, operatorActivation VARCHAR(20), valueActivation VARCHAR(100), activation TEXT,
  confScript_ID_open INTEGER, confScript_ID_close INTEGER, confScript_ID_activate INTEGER, tabPageStyle VARCHAR(50));
CREATE TABLE sw_data_confDisplay (confDisplay_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  label VARCHAR(100), platform VARCHAR(20), width INTEGER, height INTEGER);
CREATE TABLE sw_data_confTab (confTab_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confmodel_ID INTEGER, confxmlmodel_ID INTEGER, label VARCHAR(100), tabName VARCHAR(100), translationKey VARCHAR(100), orderNumber INTEGER, screenMode VARCHAR(20), visible INTEGER DEFAULT 1);
CREATE TABLE sw_data_confControl (confControl_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  conftab_ID INTEGER, label VARCHAR(100), translationKey VARCHAR(100), metaColumn_ID INTEGER, component VARCHAR(50), left INTEGER, top INTEGER, width INTEGER, height INTEGER, anchor VARCHAR(50), proposal TEXT,
  metaColumn_ID_activation INTEGER, operatorActivation VARCHAR(20), valueActivation VARCHAR(100), metaColumn_ID_update INTEGER, updateOperator VARCHAR(20), updateValue VARCHAR(100), controlBound VARCHAR(100),
  shellVariableUpdate VARCHAR(100), orderNumber INTEGER);
CREATE TABLE sw_data_confScriptControl (confScriptControl_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confcontrol_ID INTEGER, event VARCHAR(50), confscript_ID INTEGER);
CREATE TABLE sw_data_confHiddenField (confHiddenField_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confmodel_ID INTEGER, metaColumn_ID INTEGER, defaultValue VARCHAR(100));
-- Reports: the definition (compressed XML) and the resources it names.
CREATE TABLE sw_data_confReport (confReport_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfReport VARCHAR(50), label VARCHAR(100), reportDefinition BLOB);
CREATE TABLE sw_data_confReportResource (confReportResource_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeConfReportResource VARCHAR(50), ressourceData BLOB);
-- Investigations: survey, nodes, tabs, questions and scenarios; the answers the device saves.
CREATE TABLE sw_data_confSurvey (confSurvey_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  label VARCHAR(100), description TEXT, translationKey VARCHAR(100), email VARCHAR(100), faxNumber VARCHAR(50), orderNumber INTEGER, confsurveygroup_ID INTEGER, version INTEGER,
  metaColumn_ID_activation INTEGER, operator VARCHAR(20), valueActivation VARCHAR(100), required INTEGER DEFAULT 0, permanent INTEGER DEFAULT 0, production INTEGER DEFAULT 1,
  validityStartDate TIMESTAMP, validityEndDate TIMESTAMP, confsurveynode_ID INTEGER, columnNumber INTEGER DEFAULT 1);
CREATE TABLE sw_data_confSurveyNode (confSurveyNode_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confsurvey_ID INTEGER, label VARCHAR(100), translationKey VARCHAR(100));
CREATE TABLE sw_data_confSurveyTab (confSurveyTab_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confsurveynode_ID INTEGER, label VARCHAR(100), orderNumber INTEGER);
CREATE TABLE sw_data_confSurveyQuestion (confSurveyQuestion_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confsurveynode_ID INTEGER, confSurveyTab_ID INTEGER, label VARCHAR(100), translationKey VARCHAR(100), component VARCHAR(50), required INTEGER DEFAULT 0, comment INTEGER DEFAULT 0,
  proposition TEXT, description TEXT, confxmlmodel_ID INTEGER, orderNumber INTEGER);
CREATE TABLE sw_data_confSurveyScenario (confSurveyScenario_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confsurveyquestion_ID INTEGER, label VARCHAR(100), confsurveynode_ID INTEGER, operator VARCHAR(20), activationValue VARCHAR(100), orderNumber INTEGER);
CREATE TABLE sw_data_confSurveyAnswerForm (confSurveyAnswerForm_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confsurvey_ID INTEGER, baseuser_ID INTEGER, answerDate TIMESTAMP, status INTEGER DEFAULT 0);
CREATE TABLE sw_data_confSurveyAnswerDetail (confSurveyAnswerDetail_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  confsurveyanswerform_ID INTEGER, confsurveynode_ID INTEGER, confsurveyquestion_ID INTEGER, answer TEXT, comment TEXT, binaryData BLOB);
-- Mirror client: the configurations MIRRORCLIENT_START reads (the mirror service of syncserver.py
-- accepts the clientKey of these rows) and the file transfers it works through.
CREATE TABLE sw_data_mirrorclientconfig (mirrorclientconfig_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeMirrorclientconfig VARCHAR(50), webserviceUrl VARCHAR(200), clientKey VARCHAR(100), emptyFolder INTEGER DEFAULT 0, serverFolder INTEGER DEFAULT 0,
  importFolder VARCHAR(200), exportFolder VARCHAR(200), importFolderFilter VARCHAR(100), importSkipsubFolder INTEGER DEFAULT 0, exportFolderFilter VARCHAR(100), exportSkipsubFolder INTEGER DEFAULT 0,
  partSize INTEGER DEFAULT 0, receiveModifDate TIMESTAMP, sendModifDate TIMESTAMP, tempFolder VARCHAR(200), transferMode VARCHAR(20), preDownload VARCHAR(20), postUpload VARCHAR(20));
CREATE TABLE sw_data_mirrorclienttransfert (mirrorclienttransfert_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  fileName VARCHAR(200), transfertDirection VARCHAR(20), statut INTEGER DEFAULT 0, gestiondoc_ID INTEGER);
-- Data the app writes: the outbox (reports, mails, notifications to send), the pictures of forms and
-- the images of their image editors (with the original image of an edited one).
CREATE TABLE sw_data_baseOutbox (baseOutbox_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  codeBaseOutbox VARCHAR(50), documentType VARCHAR(20), baseuser_ID INTEGER, customer_ID INTEGER, sourceTable VARCHAR(100), line VARCHAR(50), parameters TEXT, status INTEGER DEFAULT 0);
CREATE TABLE sw_data_picture (picture_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  binaryData BLOB);
CREATE TABLE sw_data_imageeditor (imageeditor_ID INTEGER NOT NULL PRIMARY KEY, creatDate TIMESTAMP, device_ID_creat INTEGER, editDate TIMESTAMP, device_ID_edit INTEGER, syncStatus INTEGER DEFAULT 0, lastSync TIMESTAMP, srvExport INTEGER DEFAULT 0, company_ID INTEGER,
  imageEditor_ID_Original INTEGER, imageData BLOB);

-- Server bookkeeping (not sent to devices).
CREATE TABLE srv_session (token VARCHAR(64) NOT NULL PRIMARY KEY, device_ID INTEGER NOT NULL, company_ID INTEGER NOT NULL, idDevice VARCHAR(100), platform VARCHAR(20), playerVersion VARCHAR(50), loginDate TIMESTAMP, logoutDate TIMESTAMP);
CREATE TABLE srv_changeLog (change_ID INTEGER PRIMARY KEY AUTOINCREMENT, metaTable_ID INTEGER NOT NULL, row_ID INTEGER NOT NULL, operation VARCHAR(3) NOT NULL, origin VARCHAR(150), changeDate TIMESTAMP DEFAULT CURRENT_TIMESTAMP);
CREATE TABLE srv_changeOrigin (origin VARCHAR(150));
CREATE TABLE srv_syncState (origin VARCHAR(150) NOT NULL, syncaction_ID INTEGER NOT NULL, lastChange_ID INTEGER NOT NULL DEFAULT 0, pendingChange_ID INTEGER, PRIMARY KEY (origin, syncaction_ID));
CREATE TABLE srv_userInfo (device_ID INTEGER NOT NULL, idDevice VARCHAR(100), code VARCHAR(100) NOT NULL, value TEXT, saveDate TIMESTAMP, PRIMARY KEY (device_ID, idDevice, code));
