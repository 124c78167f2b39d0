/*
 * Declares a fixed set of keys for user-interface texts and gives each key an English default
 * text. The constants have no fields or constructor. The only behaviour is getDefaultTranslation,
 * a switch on the receiving constant that returns a string literal. No state is held or shared and
 * no setup or call order is needed, so the method can be called at any time and from any thread.
 * Some returned texts contain %name% tokens that the method leaves untouched, so replacing them
 * with real values is the caller's job.
 */
package oblaVex.swingLanguage;

/**
 * The constant names are the keys: name() returns them and valueOf accepts them, so renaming a
 * constant breaks any lookup by its old name. values() and ordinal() follow the declaration order
 * below, so inserting a constant anywhere but at the end shifts the ordinal of every later one.
 * The compiler does not require a case in getDefaultTranslation for each constant; a constant left
 * without one silently gets the default-branch text.
 */
public enum SwingLanguageKeys
{
	/**
	 * The declaration order here matches the case order in the switch one for one, from
	 * App_AllDayEvent down to App_UnknownAudioFormat. Reading both lists side by side is therefore
	 * the quickest way to spot a missing or misplaced case after adding a key.
	 */
	App_AllDayEvent,
	/**
	 * From this key through App_mgDefaultError, every default text begins with "An" and reports a
	 * failure. Most are worded "An error has occurred ...", so the keys are grouped by that
	 * wording rather than by their name prefixes.
	 */
	App_mgSyncPushError,
	App_mgUpdateHeaderError,
	App_mgServerError,
	App_lbLoginError,
	App_lbDBInitError,
	App_mgServerProcessingError,
	App_lbDBUpdateError,
	App_lbLogoutError,
	App_mgAddingRowError,
	App_mgAddHeaderError,
	App_mgImageAddRowError,
	App_mgAddNewDataRowError,
	App_mgGenericTableAddError,
	App_mgGenericTableClearingRowsError,
	App_mgGenericTableNewRowError,
	App_mgMainTableCreationError,
	App_mgGenericTableCreateError,
	App_mgImageTableCreationError,
	App_mgGenericError,
	App_mgExecuteQueryError,
	App_lbSyncExportError,
	App_mgFlushRowError,
	App_mgGenericTableFlushError,
	App_mgParsingDateError,
	App_lbSyncImportError,
	App_mgLoadConfigError,
	App_mgLoadNodeError,
	App_mgXmlParsingFailed,
	App_mgGenericTableError,
	App_mgReadHeaderError,
	App_mgFlushHeaderError,
	App_lbSysTableSyncError,
	App_mgSearchingRowToUpdateError,
	App_lbSendEventError,
	App_lbSyncStartError,
	App_lbGenericRowsSyncError,
	App_mgGenericRowsSyncError,
	App_lbDBServerVersionError,
	App_lbSaveUserInfoError,
	App_mgUpdatingRowError,	
	App_mgUpdateRowGenericTableError,
	App_mgGenericTableUpdateError,
	App_mgImageUpdateRowError,
	App_lbSyncValidationError,
	App_ErrorCreateNewUser,
	App_mgMobileIntegrationError,
	App_mgServerIntegrationError,
	App_lbSqliteSyncError,
	App_mgDefaultError,
	App_ApplicationCode,
	App_ApplicationName,
	App_mgApplicationNotFound,
	App_ApplicationNotInitialized,
	App_Applications,
	App_ApplicationFolder,
	App_mgConfirmClosing,
	App_mgRequestedFieldNotFilled,
	App_mgSavingMandatoryFields,
	/**
	 * The App_SwingProxy keys (Auto, Domain, None, Password, Port, Url, Login, Specific, Type) are
	 * spread through the list rather than declared together. Finding all of them takes a search by
	 * prefix.
	 */
	App_SwingProxyAuto,
	App_Back,
	App_mgFilesExportList,
	App_CalendarImport,
	App_mgCall,
	App_Cancel,
	App_AdvancedSearch,
	App_mgFileCleaning,
	App_Close,
	App_mgCodeNotFoundError,
	App_CompanyCode,
	App_Connected,
	App_lbConnection,
	App_Connect,
	App_ConnectionString,
	App_CSVExport,
	App_CSVExport_NoData,
	App_SearchingData,
	App_Database,
	App_DbType,
	App_Day,
	App_DeleteApplication,
	App_DeleteDb,
	App_AskForCancelEditon,
	App_mgAskForSaveChanges,
	App_AskForSendingSMS,
	App_StopQuery,
	App_mgConfirmResumeSync,
	App_SwingProxyDomain,
	App_Downloading,
	App_AskForActivateNFC,
	App_mgEndOfProcessing,
	App_Erase,
	App_MapsDefaultError,
	App_mgFolderCleaningError,
	App_FilesCopyError,
	App_mgMainFileCutingError,
	App_mgFileDeletedError,
	App_mgFlushError,
	App_mgQueryGenerationError,
	App_mgInitTableError,
	App_mgLoadFieldDataError,
	App_mgOpenFileError,
	App_mgReadFileError,
	App_mgSaveUserInfoError,
	App_mgDecompressionError,
	App_mgUpdateTableError,
	App_mgUpdateRowError,
	App_mgWriteFileError,
	App_EventManagement,
	App_EventsSearching,
	App_Exit,
	App_mgFileExport,
	App_mgDisplayXmlParsingFailed,
	App_FilePath,
	App_Friday,
	App_GenerateFile,
	App_mgFileImport,
	App_mgWaitingStatus,
	App_mgSyncInit,
	App_lbDBInit,
	App_Language,
	App_List,
	App_Loading,
	App_lbSessionEnded,
	App_ManualTyping,
	App_MapsWaitingMessage,
	App_lbSyncRemainingTimeMinutes,
	App_Mode,
	App_Monday,
	App_Month,
	App_More,
	App_New,
	App_mgAlertExitApplication,
	App_No,
	App_NoData,
	App_mgNoQueryToExecute,
	App_mNoConfSurveySpecified,
	App_mgXmlDataNotDefined,
	App_mgConfSurveyDataNotFound,
	App_mgConfigurationError,
	App_NoDateSelected,
	App_mgNoExportFile,
	App_mgNoFileToImport,
	App_mgServerFolderNotEmpty,
	App_mgClientFolderNotEmpty,
	App_mgNoResultInList,
	App_NoHourSelected,
	App_NoValueSelected,
	App_mgNoDefaultActivatedTreeFoundForUser,
	App_mgNoTreeFoundInDatabase,
	App_SwingProxyNone,
	App_Note,
	App_mgNbFilesToExport,
	App_mgNbFilesToImport,
	App_OK,
	App_ErrorOpenDB,
	App_Password,
	App_ReturnToLogin,
	App_PleaseWait,
	App_Port,
	App_lbSyncPrep,
	App_SwingProxyPassword,
	App_SwingProxyPort,
	App_SwingProxyUrl,
	App_SwingProxyLogin,
	App_mgSaveEmptyFile,
	App_lbSyncRemainingTime,
	App_RememberMe,
	App_RenameApplication,
	App_Saturday,
	App_ScenarioSelection,
	App_lbSearchBarHint,
	App_ExecuttingQuery,
	App_lbSyncRemainingTimeSeconds,
	App_mgServerFilesListRequest,
	App_ServiceAddress,
	App_mgImagesMissing,
	App_SwingProxySpecific,
	App_Standard,
	App_StoppingQuery,
	App_Sunday,
	App_ServerAddress,
	App_mgUpdateSyncSucess,
	App_lbSync,
	App_TakePictureFromlibrary,
	App_TakePictureWithCamera,
	App_NoTelephonyOnDevice,
	App_TreeNoCorrectParam,
	App_mgSyncUrlEmpty,
	App_mgFieldSettingError,
	App_mgStaticFunctionClassNameNotFound,
	App_mgStaticFunctionClassNameNotDefined,
	App_mgInputControlTypeNotDefined,
	App_mgEventNotFound,
	App_mgExportFolderError,
	App_mgFileDeleted,
	App_mgFunctionNotFound,
	App_mgHtmlDisplayOnlyWithNodeLayout,
	App_mgInvalidDocument,
	App_ReportNotSpecified,
	App_PluginError,
	App_mgProcessingCancelled,
	App_mgLanguageNotFound,
	App_mgNoRootNodeForTree,
	App_mgImageRowNotDefined,
	App_mgRowNotFound,
	App_mgScriptNotFound,
	App_mgSyncPrepError,
	App_mgElementNotFound,
	App_mgElementLinkedWithNothing,
	App_mgNodeNotFound,
	App_mgNoDocumentType,
	App_mgUnknownControl,
	App_mgUniSearchNotFound,
	App_ReportNotFound,
	App_mgDisplayXmlDataNotDefined,
	App_Thursday,
	App_Today,
	App_mgWebserviceTooManyErrors,
	App_Tools,
	App_Tuesday,
	App_lbReturnScreen,
	App_SwingProxyType,
	App_mgLotusNotesError,
	App_mgCompressionError,
	App_mgWebserviceError,
	App_mgFolderError,
	App_mgDataTableFillError,
	App_mgDataRowNotFoundInDatabase,
	App_mgConfFunctionNotDynamic,
	App_mgConfFunctionNotDefined,
	App_mgNoValidModelFound,
	App_mgFlushGenericTableError,	
	App_UnknownDataFormat,
	App_SyncUrlUpdate,
	App_UpdateSyncUrl,
	App_lbDBUpdate,
	App_Use,
	App_UserAuthError,
	App_Username,
	App_Validate,
	App_InconsistendDB,
	App_Wednesday,
	App_Week,
	App_mgCallNumber,
	App_Yes,
	App_mgUserPasswordMissing,
	App_mgMustDoSearchBeforeRefresh,
	App_mgDeviceCalendarAbort,
	App_RegionalParamsInconsistent,
	App_GPSNotAvailable,
	App_GPSAskActivate,
	App_mgNoTreeToLoad,
	App_ScriptIDNotFound,
	App_NoAnswer,
	App_mgDatabaseDeleted,
	/**
	 * A constant added after the last one keeps the ordinals of all earlier constants unchanged.
	 * Inserting one here or higher up renumbers everything that follows.
	 */
	App_Debug,
	App_Query,
	App_Module,
	App_SearchDebug,
	App_DisplayType,
	App_Session,
	App_File,
	App_RowsNumber,
	App_DeleteFiles,
	App_FileSelectionPlaceholder,
	App_EnterQuery,
	App_TableList,
	App_ExecuteQuery,
	App_WaitingMessage,
	App_Message,
	App_Description,
	App_mgDeleteFilesConfirm,
	App_mgDeleteFilesError,
	App_mgTableSelection,
	App_mgAskImageSource,
	App_ErrorLogin,
	App_ErrorPassword,
	App_DumpDB,
	App_None,
	App_DeleteApplicationError,
	App_NoApplicationDefined,
	App_SearchInCalendar,
	App_DeleteImage,
	App_DeleteImageConfirmation,
	App_SelectLanguage,
	App_NoLanguageDefined,
	App_mgLocalisationDenied,
	App_mgAccountDisabled,
	App_ErrorServerConfFile,
	App_mgErrorDbConnection,
	App_ErrorCopyDemoDB,
	App_ErrorIdMobile,
	App_ErrorLicence,
	App_ErrorMaintenance,
	App_ErrorSessionCreation,
	App_ErrorUserMobile,
	App_mgDemoVersion,
	App_Next,
	App_Previous,
	App_mgErrorSync,
	App_NewPassword,
	App_mgPasswordSaved,
	App_Delete,
	App_mgInsufficientMemory,
	App_mgUserNameMissing,
	App_mgOpenDb,
	App_LocationNotAllowed,
	App_PermissionDenied,
	App_LocationDeniedExplain,
	App_ImSure,
	App_ReTry,
	App_BluetoothNotAvailable,
	App_BluetoothNotActivated,
	App_MoreEvents, 
	App_CompanyChooserTitle,
	App_CompanyChooserMainCompany, 
	App_DynamicFields_NoData, 
	/**
	 * The App_GDPR_ keys run contiguously from here through App_GDPR_ChangeNow. Several of them
	 * return lowercase fragments, or texts identical to those of other keys, as noted at their
	 * cases.
	 */
	App_GDPR_lbChangePassword,
	App_GDPR_legalMessageTitle, 
	App_GDPR_legalMessage, 
	App_GDPR_ChangePasswordTitle, 
	App_GDPR_passwordWillExpireTitle, 
	App_GDPR_passwordWillExpireMessage,
	App_GDPR_ErrorWrongCurrentPassword,
	App_GDPR_UnableToUpdateDeviceTable,
	App_GDPR_PasswordChangedSuccessfully,
	App_GDPR_PasswordExpiry,
	App_GDPR_lbContainAtLeastOneNumber,
	App_GDPR_lbContainAtLeastOneUppercase,
	App_GDPR_lbContainAtLeastOneLowercase,
	App_GDPR_lbDifferentThanCurrentPassword,
	App_GDPR_lbInvalidPassword,
	App_GDPR_lbMinimalLength,
	App_GDPR_lbNewPassword,
	App_GDPR_lbNewPasswordConfirmation,
	App_GDPR_lbOldPassword,
	App_GDPR_lbPasswordRule,
	App_GDPR_ChangePasswordWebserviceUnavailable,
	App_GDPR_lbInvalidePassword,
	App_GDPR_ForgetPasswordTitle,
	App_GDPR_RemindMeLater,
	App_GDPR_ChangeNow,
	App_CalendarEventBusy,
	App_TapAgainToLogout,
	App_LastSync,
	App_SyncFirstLoading,
	App_SyncStatusGetConfigVersion,
	App_SyncStatusGetConfigData, 
	App_ErrorServerException, 
	App_ErrorNoOverloadVersion, 
	App_RichTextBox_SizeOverflow, 
	App_UploadDb, 
	App_DeviceFormat, 
	App_DFAuto, 
	App_DFSmartphone, 
	App_DFTablet, 
	App_UploadConnection, 
	App_UploadDatabase, 
	App_UploadSuccessfully, 
	App_UploadError, 
	App_PictureBoxPOIKeyAlreadyExists, 
	App_CouldNotFoundPictureBoxPOIKey, 
	App_BluetoothLEScanning, 
	App_BluetoothLEDeviceSearch, 
	App_BluetoothLEConnect, 
	App_DontTranslateText, 
	App_TreeViewToRoot, 
	App_LockApplication, 
	App_BiometricAuthentication, 
	App_EnableBiometricAuthentication, 
	App_DisableBiometricAuthentication, 
	App_ConfirmEnableBiometricAuthentication, 
	App_ConfirmDisableBiometricAuthentication, 
	App_ConfirmYourIdentity, 
	App_UseYourFingerprintToConfirmYourIdentity, 
	App_SyncStatusPrepareNewDatabase,
	App_SyncStatusDownloadNewDatabase, 
	App_mgSyncPrepareNewDatabaseError,
	App_mgSyncDownloadNewDatabaseError,
	App_mgSyncOutOfSpaceError,
	App_UniSearchBeginSearch,
	App_DisplayControlsOutline,
	/**
	 * The semicolon after the last constant is required because the enum body declares a method
	 * after the constant list. A new constant goes before it, and the semicolon moves to the new
	 * last constant.
	 */
	App_UnknownAudioFormat;


	/**
	 * Returns the English default text of this constant by switching on this, with no locale or
	 * resource lookup, so the result is the literal written in the constant's case. The receiver
	 * of an instance method is never null, so the switch cannot fail on a null value here. Each
	 * call for a given key returns the same interned literal. Being final, the method cannot be
	 * overridden by a constant-specific body.
	 */
	public final String getDefaultTranslation()
	{
		 // Every case returns at once, so there is no fall-through between cases. The labels use
		 // bare constant names, as Java requires when switching on an enum value.
		 switch (this)
		 {
		 	// The returned text does not repeat the key name ("All day long" for App_AllDayEvent),
		 	// and many keys below do the same. The key name is therefore not a reliable guide to
		 	// what is displayed.
		 	case App_AllDayEvent: return "All day long";
			case App_mgSyncPushError: return "An error has occurred during the data synchronization.";
			case App_mgUpdateHeaderError: return "An error has occurred during the update of the group of answer.";
			// Ends with a colon and no trailing space, unlike App_LastSync further down. The
			// method appends nothing, so any detail shown after this text, and the spacing before
			// it, come from the caller.
			case App_mgServerError: return "An error has occurred on server:";
			case App_lbLoginError: return "An error has occurred on the server while identifying the user.";
			case App_lbDBInitError: return "An error has occurred on the server while preparing the initialization of the database.";
			case App_mgServerProcessingError: return "An error has occurred on the server while processing the request.";
			case App_lbDBUpdateError: return "An error has occurred on the server while processing the update of the database.";
			case App_lbLogoutError: return "An error has occurred on the server while trying to log out the user.";
			case App_mgAddingRowError: return "An error has occurred while adding an answer.";
			case App_mgAddHeaderError: return "An error has occurred while adding the group of answer.";
			// App_mgImageAddRowError, App_mgImageTableCreationError, App_mgImageUpdateRowError and
			// App_mgImageRowNotDefined all end in "for the field:" and contain no token. The field
			// name itself is never part of the returned text.
			case App_mgImageAddRowError: return "An error has occurred while adding the line in the pictures datatable for the field:";
			case App_mgAddNewDataRowError: return "An error has occurred while adding the new row in the datatable (generic class to access the database).";
			// Several texts in this group have no final period: this one,
			// App_mgGenericTableNewRowError, App_mgMainTableCreationError,
			// App_mgGenericTableCreateError, App_mgGenericTableFlushError and
			// App_lbSysTableSyncError. A caller that joins texts cannot assume each one ends a
			// sentence.
			case App_mgGenericTableAddError: return "An error has occurred while adding the row to the generic table";
			case App_mgGenericTableClearingRowsError: return "An error has occurred while clearing the rows.";
			case App_mgGenericTableNewRowError: return "An error has occurred while creating a new row in the generic table";
			// Ends with "for the entity" with no colon or token, so the entity name is not part of
			// the returned text.
			case App_mgMainTableCreationError: return "An error has occurred while creating the datatable (generic class to access the database) for the entity";
			case App_mgGenericTableCreateError: return "An error has occurred while creating the generic table";
			case App_mgImageTableCreationError: return "An error has occurred while creating the pictures datatable (generic class to access the database) for the field:";
			// App_mgGenericError speaks of executing the script, while App_mgDefaultError below
			// returns "An unmanaged exception has thrown.". Neither text is what the default
			// branch returns for a constant without a case.
			case App_mgGenericError: return "An error has occurred while executing the script.";
			case App_mgExecuteQueryError: return "An error has occurred while executing the SQL query.";
			case App_lbSyncExportError: return "An error has occurred while exporting the data.";
			case App_mgFlushRowError: return "An error has occurred while flushing the data row.";
			case App_mgGenericTableFlushError: return "An error has occurred while flushing the generic table";
			case App_mgParsingDateError: return "An error has occurred while formatting the date.";
			case App_lbSyncImportError: return "An error has occurred while importing data.";
			case App_mgLoadConfigError: return "An error has occurred while loading the control configuration.";
			case App_mgLoadNodeError: return "An error has occurred while loading the node's Shell. The node ID was not specified or found from the specified code.";
			case App_mgXmlParsingFailed: return "An error has occurred while parsing the XML file.";
			case App_mgGenericTableError: return "An error has occurred while processing data.";
			case App_mgReadHeaderError: return "An error has occurred while reading the group of answer.";
			case App_mgFlushHeaderError: return "An error has occurred while recording the group of answer.";
			case App_lbSysTableSyncError: return "An error has occurred while reloading the system data";
			case App_mgSearchingRowToUpdateError: return "An error has occurred while searching the answer to update.";
			case App_lbSendEventError: return "An error has occurred while sending the event to the database server.";
			case App_lbSyncStartError: return "An error has occurred while starting the sync.";
			case App_lbGenericRowsSyncError: return "An error has occurred while synchronizing generic data";
			case App_mgGenericRowsSyncError: return "An error has occurred while synchronizing generic rows.";
			case App_lbDBServerVersionError: return "An error has occurred while trying to find the version of the database on the server.";
			case App_lbSaveUserInfoError: return "An error has occurred while trying to save the user informations on the server.";
			case App_mgUpdatingRowError: return "An error has occurred while updating an answer.";
			case App_mgUpdateRowGenericTableError: return "An error has occurred while updating the datatable row (generic class to access the database).";
			case App_mgGenericTableUpdateError: return "An error has occurred while updating the row in the generic table";
			case App_mgImageUpdateRowError: return "An error has occurred while updating the row in the pictures datatable for the field:";
			case App_lbSyncValidationError: return "An error has occurred while validating the data.";
			case App_ErrorCreateNewUser: return "An error occured during the creation of the user account";
			case App_mgMobileIntegrationError: return "An integration error occurred on mobile.";
			case App_mgServerIntegrationError: return "An integration error occurred on the server.";
			case App_lbSqliteSyncError: return "An internal error has occurred while trying to access to the data";
			// App_mgDefaultError is an ordinary key with its own text. The fallback literal at the
			// end of the switch is separate and is not built from it.
			case App_mgDefaultError: return "An unmanaged exception has thrown.";
			case App_ApplicationCode: return "Application code";
			case App_ApplicationName: return "Application name";
			case App_mgApplicationNotFound: return "Application not found on the application server. Please try again later or manually enter the address of the synchronization server.";
			case App_ApplicationNotInitialized: return "Application not initialized yet";
			case App_Applications: return "Applications";
			case App_ApplicationFolder: return "Applications folder";
			case App_mgConfirmClosing: return "Are you sure you want to close the application?";
			case App_mgRequestedFieldNotFilled: return "At least one required field was not filled. Please fill out all required fields before saving.";
			// App_mgRequestedFieldNotFilled just above is a complete sentence. This text ends with
			// a colon and names no field, so the two keys give different results wherever a field
			// list is shown after the text.
			case App_mgSavingMandatoryFields: return "At least, one mandatory field was not filled:";
			// App_SwingProxyAuto and App_DFAuto both return "Automatic". The keys stay distinct
			// while their texts coincide, so a displayed text cannot be mapped back to a single
			// key.
			case App_SwingProxyAuto: return "Automatic";
			case App_Back: return "Back";
			case App_mgFilesExportList: return "Building list of files to export from folder:";
			case App_CalendarImport: return "Calendar import";
			case App_mgCall: return "Call";
			case App_Cancel: return "Cancel";
			case App_AdvancedSearch: return "Advanced search";
			// The %NBDAY% token is returned as written. With 30 substituted, the text reads
			// "Cleaning of archived files older than 30 day(s).".
			case App_mgFileCleaning: return "Cleaning of archived files older than %NBDAY% day(s).";
			case App_Close: return "Close";
			// %code% and %table% are independent tokens in one text, and replacing only one leaves
			// the other visible. For example, code 42 alone gives "Code 42 not found in datatable
			// %table%.".
			case App_mgCodeNotFoundError: return "Code %code% not found in datatable %table%.";
			case App_CompanyCode: return "Company code";
			case App_Connected: return "Connected";
			case App_lbConnection: return "Connection in progress...";
			// App_Connect returns "Log in", not a form of its own name, while App_lbConnection
			// just above returns the progress text "Connection in progress...".
			case App_Connect: return "Log in";
			case App_ConnectionString: return "Connection string";
			case App_CSVExport: return "CSV export";
			// App_CSVExport_NoData, App_NoData and App_DynamicFields_NoData carry the same idea in
			// three different wordings. Each key gives only its own exact text.
			case App_CSVExport_NoData: return "No data to export";
			case App_SearchingData: return "Data search";
			case App_Database: return "Database";
			case App_DbType: return "Database type";
			case App_Day: return "Day";
			case App_DeleteApplication: return "Delete the application";
			case App_DeleteDb: return "Delete the database";
			case App_AskForCancelEditon: return "Do you really want to cancel the edition?";
			case App_mgAskForSaveChanges: return "Do you want to save your changes?";
			// Holds the tokens %sms% and %num%, which the method leaves in place. With "Hi" and
			// "555" substituted, the text reads "Do you want to send the following SMS : Hi to
			// this number 555".
			case App_AskForSendingSMS: return "Do you want to send the following SMS : %sms% to this number %num%";
			// App_StopQuery asks the question and App_StoppingQuery returns the progress text
			// "Stopping the research...". App_ExecuttingQuery returns "Searching..." while a query
			// runs.
			case App_StopQuery: return "Do you want to stop the research ?";
			case App_mgConfirmResumeSync: return "Do you want to try to resume previous reload synchronization?";
			case App_SwingProxyDomain: return "Domain (optional)";
			case App_Downloading: return "Download in progress";
			case App_AskForActivateNFC: return "Enable NFC ?";
			case App_mgEndOfProcessing: return "End of processing";
			case App_Erase: return "Erase";
			case App_MapsDefaultError: return "Error when getting map. Click here for more information.";
			case App_mgFolderCleaningError: return "Error while cleaning the folder";
			case App_FilesCopyError: return "Error while copying or moving file to the application folder:";
			case App_mgMainFileCutingError: return "Error while cuting the main file :";
			case App_mgFileDeletedError: return "Error while deleting the file:";
			case App_mgFlushError: return "Error while flushing data in generic table :";
			case App_mgQueryGenerationError: return "Error while generating the query";
			case App_mgInitTableError: return "Error while initializing the generic table :";
			case App_mgLoadFieldDataError: return "Error while loading the dictionary data. Field not found.";
			case App_mgOpenFileError: return "Error while opening the file.";
			case App_mgReadFileError: return "Error while reading from file:";
			case App_mgSaveUserInfoError: return "Error while saving the user informations in server database";
			case App_mgDecompressionError: return "Error while uncompressing the file:";
			case App_mgUpdateTableError: return "Error while updating data in the generic table :";
			case App_mgUpdateRowError: return "Error while updating row in the generic table :";
			case App_mgWriteFileError: return "Error while writing from file:";
			case App_EventManagement: return "Events processing";
			case App_EventsSearching: return "Events search";
			case App_Exit: return "Exit";
			case App_mgFileExport: return "Export file:";
			case App_mgDisplayXmlParsingFailed: return "Failed to read the configuration.";
			case App_FilePath: return "Files path";
			case App_Friday: return "Friday";
			case App_GenerateFile: return "Generating file";
			case App_mgFileImport: return "Import file:";
			case App_mgWaitingStatus: return "In waiting mode";
			case App_mgSyncInit: return "Initialization of synchronization...";
			case App_lbDBInit: return "Initializing the database...";
			case App_Language: return "Language";
			case App_List: return "List";
			case App_Loading: return "Loading";
			case App_lbSessionEnded: return "Logoff...";
			case App_ManualTyping: return "Manual typing...";
			case App_MapsWaitingMessage: return "Map is loading. Please wait";
			// App_lbSyncRemainingTimeMinutes and App_lbSyncRemainingTimeSeconds return only the
			// unit abbreviations "min." and "sec.", and App_lbSyncRemainingTime returns "Remaining
			// time:". None of them contains a number. A caller building "Remaining time: 2 min. 15
			// sec." supplies both numbers and every space.
			case App_lbSyncRemainingTimeMinutes: return "min.";
			case App_Mode: return "Mode";
			case App_Monday: return "Monday";
			case App_Month: return "Month";
			// App_More returns lowercase "more" with no dots, while App_MoreEvents returns
			// "more...". They are separate keys with different texts.
			case App_More: return "more";
			// App_New returns "New application", not just "New".
			case App_New: return "New application";
			case App_mgAlertExitApplication: return "New updates are available for your application. Vous need to restart the application to take advantage of these updates.";
			case App_No: return "No";
			case App_NoData: return "No available data.";
			case App_mgNoQueryToExecute: return "No available query for execution in the UniSearch.";
			case App_mNoConfSurveySpecified: return "No configuration specified for the survey.";
			case App_mgXmlDataNotDefined: return "No data defined";
			case App_mgConfSurveyDataNotFound: return "No data definition found for the form with the ID:";
			case App_mgConfigurationError: return "No datarow matching with the MirrorClient configuration ID was found.";
			case App_NoDateSelected: return "No date selected";
			case App_mgNoExportFile: return "No file to export to the server.";
			case App_mgNoFileToImport: return "No file to import from the the server.";
			case App_mgServerFolderNotEmpty: return "No file will be export because the server destination folder is not empty:";
			case App_mgClientFolderNotEmpty: return "No file will be imported because the local destination folder is not empty:";
			case App_mgNoResultInList: return "No result";
			case App_NoHourSelected: return "No selected hour";
			case App_NoValueSelected: return "No selected value";
			case App_mgNoDefaultActivatedTreeFoundForUser: return "No tree has been enabled for the current user. The first tree will be used by default. Please contact your technical support.";
			case App_mgNoTreeFoundInDatabase: return "No tree has been found in the database.";
			case App_SwingProxyNone: return "None";
			case App_Note: return "Note";
			case App_mgNbFilesToExport: return "Number of files to export from the server:";
			case App_mgNbFilesToImport: return "Number of files to import from the server:";
			case App_OK: return "OK";
			case App_ErrorOpenDB: return "Errors occurred while loading the database. Data will be reloaded";
			case App_Password: return "Password";
			case App_ReturnToLogin: return "Return to login screen";
			case App_PleaseWait: return "Please wait...";
			case App_Port: return "Port";
			case App_lbSyncPrep: return "Preparing the synchronization";
			case App_SwingProxyPassword: return "Proxy password";
			case App_SwingProxyPort: return "Proxy port";
			case App_SwingProxyUrl: return "Proxy URL";
			case App_SwingProxyLogin: return "Proxy user";
			case App_mgSaveEmptyFile: return "Record of the empty file:";
			case App_lbSyncRemainingTime: return "Remaining time:";
			case App_RememberMe: return "Remember me";
			case App_RenameApplication: return "Rename the application";
			case App_Saturday: return "Saturday";
			case App_ScenarioSelection: return "Scenario selection";
			case App_lbSearchBarHint: return "Search...";
			// App_ExecuttingQuery returns "Searching...", which follows the search wording rather
			// than the query wording of its name. The constant must be referenced with its exact
			// spelling.
			case App_ExecuttingQuery: return "Searching...";
			case App_lbSyncRemainingTimeSeconds: return "sec.";
			case App_mgServerFilesListRequest: return "Server asking for list of files to import in folder:";
			case App_ServiceAddress: return "Service address";
			case App_mgImagesMissing: return "Some images are missing. Corresponding items have not been created.";
			case App_SwingProxySpecific: return "Specific";
			case App_Standard: return "Standard";
			case App_StoppingQuery: return "Stopping the research...";
			case App_Sunday: return "Sunday";
			case App_ServerAddress: return "Server address";
			case App_mgUpdateSyncSucess: return "Synchronization URL has been successfully updated";
			case App_lbSync: return "Synchronization...";
			case App_TakePictureFromlibrary: return "Take Photo From Library";
			case App_TakePictureWithCamera: return "Take Photo With Camera";
			case App_NoTelephonyOnDevice: return "Telephony feature is not supported on this device";
			case App_TreeNoCorrectParam: return "The activation parameters are not set correctly for the code tree:";
			case App_mgSyncUrlEmpty: return "The address of the synchronization server is not available in the update file. Update can not be done.";
			// %value% and %field% each appear once. With 12 and Qty substituted, the text reads
			// "The assignment of the value 12 in the field Qty has failed.".
			case App_mgFieldSettingError: return "The assignment of the value %value% in the field %field% has failed.";
			case App_mgStaticFunctionClassNameNotFound: return "The class name of the static functionality does not exist in the application.";
			case App_mgStaticFunctionClassNameNotDefined: return "The class name of the static functionality is not defined.";
			case App_mgInputControlTypeNotDefined: return "The control type specified is not available in this version of the application. Screen control ID:";
			case App_mgEventNotFound: return "The event action was not found.";
			case App_mgExportFolderError: return "The export folder doesn't exist:";
			case App_mgFileDeleted: return "The file has been deleted:";
			// %function%, %script%, %element% and %node% each appear once in their own texts. The
			// token name differs per key, so a shared replacer must know which token belongs to
			// which key.
			case App_mgFunctionNotFound: return "The function %function% was not found.";
			case App_mgHtmlDisplayOnlyWithNodeLayout: return "The HTML viewer can only be used in a single node screen.";
			// The token %document_ID% mixes upper and lower case with an underscore, and
			// %codeXmlModel% below is written in mixed case. Both must be matched exactly as
			// written, since the method does not normalise tokens.
			case App_mgInvalidDocument: return "The ID %document_ID% asked for the document in the outbox has not a valid key.";
			case App_ReportNotSpecified: return "The identifier of the document definition is not defined";
			case App_PluginError: return "The plugin action as encountered an error";
			case App_mgProcessingCancelled: return "The process has been cancelled.";
			case App_mgLanguageNotFound: return "The requested language does not exist in database.";
			case App_mgNoRootNodeForTree: return "The root node of the tree is not defined.";
			case App_mgImageRowNotDefined: return "The row in the pictures datatable is not defined for the field:";
			case App_mgRowNotFound: return "The row was not found in the generic table:";
			case App_mgScriptNotFound: return "The Script %script% was not found.";
			case App_mgSyncPrepError: return "The sync is temporarly unavailable. Please try again later.";
			case App_mgElementNotFound: return "The tree item %element% was not found.";
			case App_mgElementLinkedWithNothing: return "The tree item is not attached to an action (display, feature, or script node).";
			case App_mgNodeNotFound: return "The tree node %node% was not found.";
			case App_mgNoDocumentType: return "The type of document was not found for the code";
			case App_mgUnknownControl: return "The type of the requested component are not available:";
			case App_mgUniSearchNotFound: return "The UniSearch with the display code model %codeXmlModel% was not found.";
			case App_ReportNotFound: return "The XML configuration document is not found";
			case App_mgDisplayXmlDataNotDefined: return "The XML data of the configuration are not defined.";
			case App_Thursday: return "Thursday";
			case App_Today: return "Today";
			case App_mgWebserviceTooManyErrors: return "Too many errors has occurred while accessing to the webservice. Process stopped.";
			case App_Tools: return "Tools";
			case App_Tuesday: return "Tuesday";
			case App_lbReturnScreen: return "Turn your screen";
			case App_SwingProxyType: return "Type of proxy";
			case App_mgLotusNotesError: return "Unable to access to Lotus Notes. Please verify if Lotus Notes is installed.";
			case App_mgCompressionError: return "Unable to compress the file:";
			case App_mgWebserviceError: return "Unable to contact the server. Please verify your Internet connection";
			case App_mgFolderError: return "Unable to create the folder:";
			case App_mgDataTableFillError: return "Unable to load the data. An error has occurred while loading the database row for the ID";
			case App_mgDataRowNotFoundInDatabase: return "Unable to load the data. The database row is not found for the ID";
			case App_mgConfFunctionNotDynamic: return "Unable to load the form. It is not set as a dynamic fonctionnality";
			case App_mgConfFunctionNotDefined: return "Unable to load the form. No feature are defined.";
			case App_mgNoValidModelFound: return "Unable to load the form. No valid model has been found for the functionality with the ID:";
			case App_mgFlushGenericTableError: return "Unable to save data. An error has occurred while registering the database (generic class to access the database).";
			case App_UnknownDataFormat: return "Unknown data format";
			case App_SyncUrlUpdate: return "Update of the synchronization address.";
			case App_UpdateSyncUrl: return "Update the sync URL";
			case App_lbDBUpdate: return "Updating the database...";
			case App_Use: return "Use";
			case App_UserAuthError: return "User authentication error on the server.";
			case App_Username: return "Username";
			case App_Validate: return "Validate";
			case App_InconsistendDB: return "Warning: The database is inconsistent";
			case App_Wednesday: return "Wednesday";
			case App_Week: return "Week";
			// Ends with neither a question mark nor a colon and holds no token, unlike
			// App_AskForSendingSMS, which places its number through %num%.
			case App_mgCallNumber: return "Would you call the following number";
			case App_Yes: return "Yes";
			case App_mgUserPasswordMissing: return "You have to enter your password before validating.";
			case App_mgMustDoSearchBeforeRefresh: return "You have to execute a first search before asking for an update of the results.";
			case App_mgDeviceCalendarAbort: return "You refused to sync your Outlook. No new item will be synchronized with your Outlook calendar.";
			case App_RegionalParamsInconsistent: return "Your regional parameters are inconsistent. Please check that the currency and numeric decimal separators are the same. If not, you could experience unexpected behavior.";
			case App_GPSNotAvailable: return "GPS not available on device";
			case App_GPSAskActivate: return "Do you want enable GPS ?";
			case App_mgNoTreeToLoad: return "Tree loading error";
			case App_ScriptIDNotFound: return "Script ID not found";
			case App_NoAnswer: return "No answer";
			case App_mgDatabaseDeleted: return "The database has been deleted";
			case App_Debug: return "Debug";
			case App_Query: return "Query";
			case App_Module: return "Module";
			case App_SearchDebug: return "Search";
			case App_DisplayType: return "Display";
			case App_Session: return "Session";
			case App_File: return "File";
			case App_RowsNumber: return "Rows number";
			case App_DeleteFiles: return "Delete files";
			case App_FileSelectionPlaceholder: return "No file selected";
			case App_EnterQuery:return "Please enter your query below:";
			case App_TableList:return "Tables list";
			case App_ExecuteQuery:return "Execute the query";
			// App_WaitingMessage contains an escaped newline, so it spans two lines wherever the
			// display component honours \n. It ends with the single ellipsis character U+2026
			// rather than the three dots used by App_PleaseWait, so the source encoding must
			// preserve that character.
			case App_WaitingMessage:return "Loading\nPlease wait…";
			case App_Message:return "Message";
			case App_Description:return "Description";
			case App_mgDeleteFilesConfirm:return "Do you really want to delete all the debug files from the device?";
			case App_mgDeleteFilesError:return "An error occured during the deletion of one or more files.";
			case App_mgTableSelection:return "Table selection";
			case App_mgAskImageSource: return "How do you want to choose the picture?";
			case App_ErrorLogin:return "Authentication failed. Check your user name and password and try again.";
			case App_ErrorPassword:return "Authentication failed. Check your password and try again.";
			case App_DumpDB:return "Dump database";
			// App_None and App_SwingProxyNone both return "None". Each stays a separate key even
			// though the displayed text is the same.
			case App_None:return "None";			
			case App_DeleteApplicationError:return "Error while deleting application. Please restart the application and try again.";
			case App_NoApplicationDefined:return "No application has been defined. Please create a new one.";
			case App_SearchInCalendar: return "Search in calendar";
			case App_DeleteImage:return "Delete the image";
			case App_DeleteImageConfirmation:return "Are you sure you want to delete the image ?";
			case App_SelectLanguage:return "Select your language";
			case App_NoLanguageDefined:return "No language defined";
			case App_mgLocalisationDenied:return "Localisation permission is denied. Please active localisation in the settings.";
			case App_mgAccountDisabled:return "This account has been disabled.";
			case App_ErrorServerConfFile:return "Error reading configuration file on the server. Try again later.";
			case App_mgErrorDbConnection:return "Database connection failed on the server. Try again later.";
			case App_ErrorCopyDemoDB:return "An error occured while creating demo database file. Please restart application and try agin. If the problem persists, uninstall and reinstall the application.";
			case App_ErrorIdMobile:return "The mobile ID is not valid with your user name. You're trying to connect to the server with wrong device and/or user name.";
			case App_ErrorLicence:return "Licence is not valid on the server for your company. Try to get a new one.";
			case App_ErrorMaintenance:return "Connection is impossible for the moment due to a server maintenance. Please try again later.";
			case App_ErrorSessionCreation:return "Unable to create the session on the server. Please try again later.";
			case App_ErrorUserMobile:return "Your user name is not configured as mobile. You can't use it with mobile device. Try to get another user name.";
			case App_mgDemoVersion:return "This is a demo version. Please click here to access the the server.";
			case App_Next:return "Next";
			case App_Previous:return "Previous";
			case App_mgErrorSync:return "A network error occurred while syncing data. Check your Internet connection and try again later.";
			// App_NewPassword and App_GDPR_lbNewPassword both return "New password". Changing one
			// text leaves the other as it is.
			case App_NewPassword:return "New password";
			case App_mgPasswordSaved:return "Your new password has been saved.";
			case App_Delete:return "Delete";
			case App_mgInsufficientMemory:return "Insufficient memory to be able to display all the results.";
			case App_mgUserNameMissing: return "You have to enter your user name before validating.";
			case App_mgOpenDb:return "Opening the database";
			case App_LocationNotAllowed: return "You are not allowed to use your location.";
			case App_PermissionDenied: return "Permission denied";
			case App_LocationDeniedExplain: return "Without permission to use your location, the app is unable to locate you on the map, nor offer you routes from your location. Are you sure you want to deny this permission ?";
			case App_ImSure: return "I'm sure";
			case App_ReTry: return "Retry";
			case App_BluetoothNotAvailable:return "Bluetooth not available on this device.";
			case App_BluetoothNotActivated:return "Bluetooth not enabled. Turn it on and try again.";
			case App_MoreEvents:return "more...";
			case App_CompanyChooserTitle:return "Choose the company you want to work with";
			case App_CompanyChooserMainCompany:return "Main company";
			case App_DynamicFields_NoData: return "No dynamic data";
			// App_GDPR_lbChangePassword, App_GDPR_ChangePasswordTitle and
			// App_GDPR_ForgetPasswordTitle all return "Change your password". Editing one of these
			// cases does not change the other two.
			case App_GDPR_lbChangePassword:return "Change your password";
			case App_GDPR_legalMessageTitle: return "Precautions to take when collecting personal data";
			// Returned as a single literal with no line breaks. Any wrapping of this long text is
			// left to whatever displays it.
			case App_GDPR_legalMessage: return "Individuals are entitled to a right of access to the information entered into this entry field. The information you are about to enter must be CONTEXT-RELEVANT. They must neither contain personal opinions, nor indications about the health, racial origin, political, philosophical, religious opinions, trade union membership or sexual or other orientation of the person concerned.";
			case App_GDPR_ChangePasswordTitle: return "Change your password";
			case App_GDPR_passwordWillExpireTitle: return "Your password will expire";
			// %days% is the only token. With 5 substituted, the text reads "Your password will
			// expire in less than 5 day(s). We invite you to change it through the toolbox.".
			case App_GDPR_passwordWillExpireMessage: return "Your password will expire in less than %days% day(s). We invite you to change it through the toolbox.";
			case App_GDPR_ErrorWrongCurrentPassword: return "The given password is not correct. Please check your current password and retry.";
			case App_GDPR_UnableToUpdateDeviceTable: return "An error occurred during the database update.";
			case App_GDPR_PasswordChangedSuccessfully: return "Your password has been successfully changed.";
			case App_GDPR_PasswordExpiry: return "Your password has expired.";
			// These rule texts start in lower case and have no final period.
			// App_GDPR_lbPasswordRule above them is a full clause without a colon. The rule texts
			// are fragments rather than standalone messages.
			case App_GDPR_lbContainAtLeastOneNumber: return "contain at least one digit";
			case App_GDPR_lbContainAtLeastOneUppercase: return "contain at least one uppercase letter";
			case App_GDPR_lbContainAtLeastOneLowercase: return "contain at least one lowercase letter";
			case App_GDPR_lbDifferentThanCurrentPassword: return "be different from the current one";
			// App_GDPR_lbInvalidPassword and App_GDPR_lbInvalidePassword return identical text, so
			// either key yields the same display.
			case App_GDPR_lbInvalidPassword: return "the entered password is incorrect";
			// %length% here is the same token name used by App_RichTextBox_SizeOverflow. With 8
			// substituted, this reads "contain at least 8 characters".
			case App_GDPR_lbMinimalLength: return "contain at least %length% characters";
			case App_GDPR_lbNewPassword: return "New password";
			case App_GDPR_lbNewPasswordConfirmation: return "Confirm the password";
			case App_GDPR_lbOldPassword: return "Current password";
			case App_GDPR_lbPasswordRule: return "The new password must respect the following rule";
			case App_GDPR_ChangePasswordWebserviceUnavailable: return "Password change service is not available.";
			case App_GDPR_lbInvalidePassword: return "the entered password is incorrect";
			case App_GDPR_ForgetPasswordTitle: return "Change your password";
			case App_GDPR_RemindMeLater: return "Remind me later";
			case App_GDPR_ChangeNow: return "Change now";
			// App_CalendarEventBusy returns "Private", a word not taken from its name.
			case App_CalendarEventBusy: return "Private";
			case App_TapAgainToLogout: return "Tap again to logout";
			// Ends with a space after the colon, unlike the colon-ended texts above. A value
			// appended directly therefore reads "Last sync: " followed by that value with no
			// separator added by the caller.
			case App_LastSync: return "Last sync: ";
			case App_SyncFirstLoading: return "First loading";
			case App_SyncStatusGetConfigVersion: return "Get current configuration version...";
			case App_SyncStatusGetConfigData: return "Download new configuration...";
			case App_ErrorServerException: return "Server Exception.";
			case App_ErrorNoOverloadVersion: return "No overload version";
			// Holds %length% and %maxlength%. Plain replacement of "%length%" does not touch
			// "%maxlength%", because "max" sits between its percent sign and "length". With 520
			// and 500 substituted, the text reads "Your text has 520 characters, but must not
			// exceed 500 characters.".
			case App_RichTextBox_SizeOverflow: return "Your text has %length% characters, but must not exceed %maxlength% characters.";
			case App_UploadDb: return "Upload the database to the support center";
			case App_DeviceFormat: return "Device format";
			case App_DFAuto: return "Automatic";
			case App_DFSmartphone: return "Smartphone";
			case App_DFTablet: return "Tablet";
			case App_UploadConnection: return "Connection to the support center...";
			// %time% is free text to the method, which formats no durations. Whatever string the
			// caller substitutes appears unchanged before ", remaining"... more exactly, in the
			// text "Upload the database, %time% remaining".
			case App_UploadDatabase: return "Upload the database, %time% remaining";
			case App_UploadSuccessfully: return "The database has been successfully sent.";
			// %error% sits inside parentheses in the literal. A substituted message such as
			// "timeout" therefore appears as "(timeout)".
			case App_UploadError: return "An error occured while uploading the database (%error%).";
			// '%key%' is wrapped in single quotes inside the literal, here and in
			// App_CouldNotFoundPictureBoxPOIKey. A substituted key K1 therefore appears as 'K1'.
			case App_PictureBoxPOIKeyAlreadyExists: return "PictureBox POI key '%key%' already exists.";
			case App_CouldNotFoundPictureBoxPOIKey: return "PictureBox POI key '%key%' not found.";
			case App_BluetoothLEScanning: return "Scanning in progress";
			case App_BluetoothLEDeviceSearch: return "Searching for devices...";
			case App_BluetoothLEConnect: return "Connecting to the device...";
			case App_DontTranslateText: return "Don't translate text";
			case App_TreeViewToRoot: return "Place at the root";
			case App_LockApplication: return "Lock application";
			case App_BiometricAuthentication: return "Biometric authentication";
			case App_EnableBiometricAuthentication: return "Enable biometric authentication";
			case App_DisableBiometricAuthentication: return "Disable biometric authentication";
			case App_ConfirmEnableBiometricAuthentication: return "Would you like to enable biometric authentication?";
			case App_ConfirmDisableBiometricAuthentication: return "Would you like to disable biometric authentication?";
			case App_ConfirmYourIdentity: return "Confirm your identity";
			case App_UseYourFingerprintToConfirmYourIdentity: return "Use your fingerprint to confirm your identity";
			// The status texts for preparing and downloading a new database end with "...". Their
			// error counterparts just below end with "Please try again.". A status and its error
			// are separate keys and are looked up independently.
			case App_SyncStatusPrepareNewDatabase: return "Prepare new database...";
			case App_SyncStatusDownloadNewDatabase: return "Download new database...";
			case App_mgSyncPrepareNewDatabaseError: return "An error has occurred while preparing the new database. Please try again.";
			case App_mgSyncDownloadNewDatabaseError: return "An error has occurred while downloading the new database. Please try again.";
			case App_mgSyncOutOfSpaceError : return "Not enough space available. Please remove unused files and try again";
			case App_UniSearchBeginSearch : return "Please begin by doing a search.";
			case App_DisplayControlsOutline : return "Display controls outline";
			// This is the last case. A newly declared constant needs its own case before default,
			// otherwise getDefaultTranslation returns the fallback text for it.
			case App_UnknownAudioFormat : return "Unknown audio format";
			
			// Reached only by a constant that has no case above. There are 384 constants and 384
			// cases, and Java rejects duplicate case labels, so the default branch cannot be
			// reached for the current list. It must stay: a switch statement over an enum does not
			// count as covering every path, so removing it makes the method fail to compile with a
			// missing return.
			default: return "LanguageKeys enum not found";
		 }
		 
	}
}
