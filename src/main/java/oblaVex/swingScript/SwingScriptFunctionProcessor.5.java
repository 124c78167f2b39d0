package oblaVex.swingScript;
import android.graphics.RectF;
import android.util.Log;
import com.elratix.swingmobileengine.SwingMobileApplication;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

// classe qui s'occupe du traitement des fonctions 
public class SwingScriptFunctionProcessor
        implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener,
        SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {

    private SwingAppliData appliData;
    private SwingDatabase database;
    private SwingDebug debug;

    /**
     * Queues an APNS notification row in the outbox table. It takes exactly five args: alert,
     * badge, sound, expiration date and recipient ID. Empty values are left out of the parameters
     * string, and the script receives the new row ID.
     */
    public void functionOUTBOX_ADD_APPLEPUSHNOTIFICATION(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 5) {
            String alert = fp.getArgFunction().get(0);
            String badge = fp.getArgFunction().get(1);
            String sound = fp.getArgFunction().get(2);
            String expiration_date = fp.getArgFunction().get(3);
            String recipient_id = fp.getArgFunction().get(4);

            StringBuilder params = new StringBuilder();
            if (alert != null && alert.length() > 0) {
                params.append(String.format("alert=%s", alert));
            }
            if (badge != null && badge.length() > 0) {
                // A ";" goes in only when something is already written, so skipped empty values
                // leave no stray separators. For example alert "Hi", an empty badge and sound
                // "ding" give "alert=Hi;sound=ding".
                if (params.toString().length() > 0) {
                    params.append(";");
                }
                params.append(String.format("badge=%s", badge));
            }
            if (sound != null && sound.length() > 0) {
                if (params.toString().length() > 0) {
                    params.append(";");
                }
                params.append(String.format("sound=%s", sound));
            }
            if (expiration_date != null && expiration_date.length() > 0) {
                if (params.toString().length() > 0) {
                    params.append(";");
                }
                params.append(String.format("expirationDate=%s", expiration_date));
            }
            String tableName = "";
            // swingV4 chooses both the table name and the column names below. Both branches must
            // stay in step, or fields are set on columns the table does not have.
            if (SwingMobileApplication.swingV4) {
                tableName = "sw_data_baseoutbox";
            } else {
                tableName = "sw_data_boitedenvoi";
            }
            SwingDbGenericTable database_table = new SwingDbGenericTable(database,
                    appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName,
                    appliData.getActivity());

            String ID = "";

            try {
                if (database_table.createMainTable()) {
                    SwingDataRow nRow = database_table.newRow();
                    // The returned ID is read from the first field as soon as the row is created,
                    // before any field is set. A later addRow or flush failure only sets the error
                    // message, so the script still receives this ID.
                    ID = nRow.fieldValueAsStringAtIndex(0);
                    // les champs
                    if (SwingMobileApplication.swingV4) {
                        nRow.setFieldValueByName("documentType", "apns"); // type
                        nRow.setFieldValueByName("status", 0); // statut
                        nRow.setFieldValueByName("parameters", params.toString()); // parametre
                        // An empty recipient leaves the recipient column unset instead of writing
                        // an empty value.
                        if (recipient_id.length() > 0) {
                            nRow.setFieldValueByName("baseuser_ID", recipient_id); // representant_id
                        }
                    } else {
                        nRow.setFieldValueByName("type", "apns"); // type
                        nRow.setFieldValueByName("statut", 0); // statut
                        nRow.setFieldValueByName("parametres", params.toString()); // parametre
                        if (recipient_id.length() > 0) {
                            nRow.setFieldValueByName("representant_ID", recipient_id); // representant_id
                        }
                    }
                    if (!database_table.addRow(nRow) || (!database_table.flush())) {
                        // affichage du message d'erreur
                        fp.setErrorMessage(String.format("OUTBOX_ADD_APPLEPUSHNOTIFICATION\n-----\n%s : %s",
                                SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError",
                                        SwingLanguageKeys.App_mgGenericTableFlushError),
                                "flush error"));
                    }
                } else {
                    // affichage du message d'erreur
                    fp.setErrorMessage(String.format("OUTBOX_ADD_APPLEPUSHNOTIFICATION\n-----\n%s : %s",
                            SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                                    SwingLanguageKeys.App_mgGenericTableCreateError),
                            "table creation error"));
                }
            } catch (final Exception e) {
                // Exceptions here are only logged and do not set an error message. The script gets
                // whatever ID was read before the exception, which is empty if it was thrown
                // before newRow.
                Log.e("SwingMobile", "[SwingScriptFunctionProcesor]{functionOUTBOX_ADD_APPLEPUSHNOTIFICATION}", e);
            }
            fp.setReturnValue(ID);
        } else {
            fp.setErrorMessage("OUTBOX_ADD_APPLEPUSHNOTIFICATION args");
        }
    }

    /**
     * Null or empty values are skipped entirely, and ";" only separates real entries. Key "badge"
     * and value "3" after "alert=Hi" give "alert=Hi;badge=3".
     */
    private void safeAppend(StringBuilder params, String key, String value) {
        if (value != null && value.length() > 0) {
            if (params.length() > 0)
                params.append(";");
            params.append(String.format("%s=%s", key, value));
        }
    }

    /**
     * Same as OUTBOX_ADD_APPLEPUSHNOTIFICATION, with a body as the second of six args.
     */
    public void functionOUTBOX_ADD_PUSHNOTIFICATION(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 6) {
            String alert = fp.getArgFunction().get(0);
            String body = fp.getArgFunction().get(1);
            String badge = fp.getArgFunction().get(2);
            String sound = fp.getArgFunction().get(3);
            String expiration_date = fp.getArgFunction().get(4);
            String recipient_id = fp.getArgFunction().get(5);

            StringBuilder params = new StringBuilder();
            safeAppend(params, "alert", alert);
            safeAppend(params, "body", body);
            safeAppend(params, "badge", badge);
            safeAppend(params, "sound", sound);
            safeAppend(params, "expirationDate", expiration_date);
            String tableName = "";
            if (SwingMobileApplication.swingV4) {
                tableName = "sw_data_baseoutbox";
            } else {
                tableName = "sw_data_boitedenvoi";
            }
            SwingDbGenericTable database_table = new SwingDbGenericTable(database,
                    appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName,
                    appliData.getActivity());

            String ID = "";

            try {
                if (database_table.createMainTable()) {
                    SwingDataRow nRow = database_table.newRow();
                    // The ID is taken from the new row before it is stored. A failed addRow or
                    // flush sets the error message but does not clear the ID returned at the end.
                    ID = nRow.fieldValueAsStringAtIndex(0);
                    // les champs
                    if (SwingMobileApplication.swingV4) {
                        // This six-argument form also tags the row "apns". It differs from
                        // OUTBOX_ADD_APPLEPUSHNOTIFICATION only by the extra body entry in the
                        // parameters.
                        nRow.setFieldValueByName("documentType", "apns"); // type
                        nRow.setFieldValueByName("status", 0); // statut
                        nRow.setFieldValueByName("parameters", params.toString()); // parametre
                        if (recipient_id.length() > 0) {
                            nRow.setFieldValueByName("baseuser_ID", recipient_id); // representant_id
                        }
                    } else {
                        nRow.setFieldValueByName("type", "apns"); // type
                        nRow.setFieldValueByName("statut", 0); // statut
                        nRow.setFieldValueByName("parametres", params.toString()); // parametre
                        if (recipient_id.length() > 0) {
                            nRow.setFieldValueByName("representant_ID", recipient_id); // representant_id
                        }
                    }
                    if (!database_table.addRow(nRow) || (!database_table.flush())) {
                        // affichage du message d'erreur
                        fp.setErrorMessage(String.format("OUTBOX_ADD_PUSHNOTIFICATION\n-----\n%s : %s",
                                SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableFlushError",
                                        SwingLanguageKeys.App_mgGenericTableFlushError),
                                "flush error"));
                    }
                } else {
                    // affichage du message d'erreur
                    fp.setErrorMessage(String.format("OUTBOX_ADD_PUSHNOTIFICATION\n-----\n%s : %s",
                            SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                                    SwingLanguageKeys.App_mgGenericTableCreateError),
                            "table creation error"));
                }
            } catch (final Exception e) {
                // Exceptions are only logged and no error message is set. The ID read before the
                // exception, or an empty string, is still returned.
                Log.e("SwingMobile", "[SwingScriptFunctionProcesor]{functionOUTBOX_ADD_PUSHNOTIFICATION}", e);
            }
            fp.setReturnValue(ID);
        } else {
            fp.setErrorMessage("OUTBOX_ADD_PUSHNOTIFICATION args");
        }
    }

    /**
     * Queues a "sendteams" outbox row. It takes two to four args: webhook URL, message body, and
     * optionally a title and a theme colour. The script receives the new row ID, which is empty if
     * the table cannot be created.
     */
    public void functionSEND_TEAMS(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() < 2 || fp.getArgFunction().size() > 4) {
            fp.setErrorMessage("SEND_TEAMS args");
        } else {
            String ID = "";

            // Unlike the push outbox functions, values are appended even when empty. Two args "u"
            // and "m" give "webhookURL=u;messageBody=m".
            StringBuilder params = new StringBuilder();
            params.append("webhookURL=");
            params.append(fp.getArgFunction().get(0));
            params.append(";messageBody=");
            params.append(fp.getArgFunction().get(1));
            // Optional arguments are positional, so themeColor (fourth) can only be passed
            // together with a title (third).
            if (fp.getArgFunction().size() >= 3) {
                params.append(";title=");
                params.append(fp.getArgFunction().get(2));
            }
            if (fp.getArgFunction().size() == 4) {
                params.append(";themeColor=");
                params.append(fp.getArgFunction().get(3));
            }
            String tableName = "";
            if (SwingMobileApplication.swingV4) {
                tableName = "sw_data_baseoutbox";
            } else {
                tableName = "sw_data_boitedenvoi";
            }
            SwingDbGenericTable database_table = new SwingDbGenericTable(database,
                    appliData.getBaseUserData().getDeviceId(), appliData.getBaseUserData().getCompanyID(), tableName,
                    appliData.getActivity());

            if (database_table.createMainTable()) {
                SwingDataRow nRow = database_table.newRow();
                try {
                    ID = nRow.fieldValueAsStringAtIndex(0);
                    // les champs
                    if (SwingMobileApplication.swingV4) {
                        nRow.setFieldValueByName("documentType", "sendteams"); // type
                        nRow.setFieldValueByName("status", 0); // statut
                        // The recipient is always the current base user; scripts cannot choose it.
                        nRow.setFieldValueByName("baseuser_ID", appliData.getBaseUserData().getBaseUserId()); // representant_id
                        nRow.setFieldValueByName("parameters", params.toString()); // parametre
                    } else {
                        nRow.setFieldValueByName("type", "sendteams"); // type
                        nRow.setFieldValueByName("statut", 0); // statut
                        nRow.setFieldValueByName("representant_ID", appliData.getBaseUserData().getBaseUserId()); // representant_id
                        nRow.setFieldValueByName("parametres", params.toString()); // parametre
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                // The same SwingError collects the reason from either addRow or flush, and its
                // message is appended to the script error.
                SwingError error = new SwingError();
                if (!database_table.addRow(nRow, error) || (!database_table.flush(error))) {
                    // affichage du message d'erreur
                    fp.setErrorMessage("SEND_TEAMS "
                            + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableError",
                                    SwingLanguageKeys.App_mgGenericTableError)
                            + " : " + error.getError().getMessage());
                }
            } else {
                // affichage du message d'erreur
                fp.setErrorMessage("SEND_TEAMS "
                        + SwingLanguage.getInstance().getTextWithKey("SwingScript_mgGenericTableCreateError",
                                SwingLanguageKeys.App_mgGenericTableCreateError)
                        + " : " + tableName);
            }
            // The table is released on both the success and the creation-failure paths. Only the
            // ID set inside the creation branch is returned.
            database_table.release();
            fp.setReturnValue(ID);
        }
    }

    // fonction GPS_START
    public void functionGPS_START(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        // The argument count chooses the overload: none uses the default start, one gives the
        // precision, and two give the precision plus a boolean flag.
        if (fp.getArgFunction().size() == 0) {
            appliData.getGpsConnector().startGPS();
        } else if (fp.getArgFunction().size() == 1) {
            appliData.getGpsConnector().startGPSWithPrecision(SwingConvert.stringToInteger(fp.getArgFunction().get(0)));
        } else if (fp.getArgFunction().size() == 2) {
            appliData.getGpsConnector().startGPSWithPrecision(
                    SwingConvert.stringToInteger(fp.getArgFunction().get(0)), SwingConvert.stringToBoolean(fp.getArgFunction().get(1)));
        } else {
            fp.setErrorMessage("GPS_START args");
        }
    }

    // fonction GPS_STOP
    public void functionGPS_STOP(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() == 0) {
            appliData.getGpsConnector().stopGPS();
        } else {
            fp.setErrorMessage("GPS_STOP args");
        }
    }

    // fonction GPS_GETLATITUDE
    public void functionGPS_GETLATITUDE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 0) {

            // initialisation de la valeur de retour
            if (appliData.getGpsConnector().getGpsPosition().isPositionValid()) {
                fp.setReturnValue(SwingConvert.doubleToString(appliData.getGpsConnector().getGpsPosition().getLatitude()));
            } else {
                fp.setReturnValue("");
            }
        } else {
            fp.setErrorMessage("GPS_LATITUDE args");
        }
    }

    // fonction GPS_GETLONGITUDE
    public void functionGPS_GETLONGITUDE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 0) {

            // initialisation de la valeur de retour
            if (appliData.getGpsConnector().getGpsPosition().isPositionValid()) {
                fp.setReturnValue(SwingConvert.doubleToString(appliData.getGpsConnector().getGpsPosition().getLongitude()));
            } else {
                fp.setReturnValue("");
            }
        } else {
            fp.setErrorMessage("GPS_GETLONGITUDE args");
        }
    }

    // fonction GPS_TESTPOSITION
    public void functionGPS_TESTPOSITION(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        if (fp.getArgFunction().size() == 3) {

            // calcul de la distance
            double distance = appliData.getGpsConnector().getDistance(SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)));
            // In the three-argument form the last argument is the distance limit. The first two
            // are passed to the two-coordinate getDistance.
            this.debug.addDebug("Script", "ScriptFunctionProcessor", "GPS_TESTPOSITION",
                    String.format("Computed distance : %f", distance), null, SwingDebugLogLevel.INFORMATION,
                    appliData.getActivity());
            // on teste
            fp.setReturnValue(distance <= SwingConvert.stringToDouble(fp.getArgFunction().get(2)) ? "1" : "0");
        } else if (fp.getArgFunction().size() == 5) {

            // calcul de la distance
            double distance = this.appliData.getGpsConnector().getDistance(
                    SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(2)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(3)));
            this.debug.addDebug("Script", "ScriptFunctionProcessor", "GPS_TESTPOSITION",
                    String.format("Computed distance : %f", distance), null, SwingDebugLogLevel.INFORMATION,
                    appliData.getActivity());
            // on teste
            fp.setReturnValue(distance <= SwingConvert.stringToDouble(fp.getArgFunction().get(4)) ? "1" : "0");
        } else {
            fp.setErrorMessage("GPS_TESTPOSITION args");
        }
    }

    // fonction GPS_GETDISTANCE
    public void functionGPS_GETDISTANCE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

        // Two args use the two-coordinate getDistance and four use the four-coordinate form. The
        // distance is returned as a number string.
        if (fp.getArgFunction().size() == 2) {

            // calcul de la distance
            double distance = this.appliData.getGpsConnector().getDistance(
                    SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)));
            fp.setReturnValue(SwingConvert.doubleToString(distance));
        } else if (fp.getArgFunction().size() == 4) {

            // calcul de la distance
            double distance = appliData.getGpsConnector().getDistance(
                    SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(2)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(3)));
            fp.setReturnValue(SwingConvert.doubleToString(distance));
        } else {
            fp.setErrorMessage("GPS_LONGITUDE args");
        }
    }

    // fonction GPS_INFOS
    public void functionGPS_INFOS(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 0) {

            // The connector's info string is passed through to the script unchanged.
            fp.setReturnValue(appliData.getGpsConnector().getGPSInfos());
        } else {
            fp.setErrorMessage("GPS_INFOS args");
        }
    }

    // fonction GPS_STARTRECORDING
    public void functionGPS_STARTRECORDING(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        // Six to eight arguments are accepted. Tolerance is 0 and filtering is off unless given,
        // and filtering (eighth) can only be set together with a tolerance (seventh).
        if (fp.getArgFunction().size() < 6 || fp.getArgFunction().size() > 8) {
            fp.setErrorMessage("GPS_STARTRECORDING args");
        } else {

            int tolerance = 0;
            if (fp.getArgFunction().size() >= 7) {
                tolerance = SwingConvert.stringToInteger(fp.getArgFunction().get(6));
            }
            boolean enableFiltering = false;
            if (fp.getArgFunction().size() == 8) {
                enableFiltering = SwingConvert.stringToBoolean(fp.getArgFunction().get(7));
            }

            // demarrage de l'enregistrement
            appliData.getGpsConnector().startRecording(fp.getArgFunction().get(0), fp.getArgFunction().get(1),
                    fp.getArgFunction().get(2), fp.getArgFunction().get(3), SwingConvert.stringToInteger(fp.getArgFunction().get(4)),
                    SwingConvert.stringToInteger(fp.getArgFunction().get(5)), tolerance, enableFiltering);
        }
    }

    // fonction GPS_STOPRECORDING
    public void functionGPS_STOPRECORDING(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() == 0) {
            // arret de l'enregistrement
            appliData.getGpsConnector().stopRecording();
        } else {
            fp.setErrorMessage("GPS_STOPRECORDING args");
        }
    }

    // fonction GPS_STARTTRACKING
    public void functionGPS_STARTTRACKING(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() != 3 && fp.getArgFunction().size() != 4) {
            fp.setErrorMessage("GPS_STARTTRACKING args");
        } else {

            // maxDistance is 100 unless a fourth argument supplies it.
            int maxDistance = 100;
            if (fp.getArgFunction().size() == 4) {
                maxDistance = SwingConvert.stringToInteger(fp.getArgFunction().get(3));
            }

            // demarrage du suivi
            appliData.getGpsConnector().startTracking(SwingConvert.stringToInteger(fp.getArgFunction().get(0)),
                    SwingConvert.stringToInteger(fp.getArgFunction().get(1)), SwingConvert.stringToInteger(fp.getArgFunction().get(2)),
                    maxDistance);
        }
    }

    // fonction GPS_STOPTRACKING
    public void functionGPS_STOPTRACKING(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() == 0) {
            // arret du suivi
            appliData.getGpsConnector().stopTracking();
        } else {
            fp.setErrorMessage("GPS_STOPTRACKING args");
        }
    }

    // fonction GPS_TRACKINGLABEL
    public void functionGPS_TRACKINGLABEL(SwingScriptFunctionParam fp) {

        // Alias: the English name shares the French function's behaviour and error message.
        functionGPS_TRACKINGLIBELLE(fp);
    }

    // fonction GPS_TRACKINGLIBELLE
    public void functionGPS_TRACKINGLIBELLE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        if (fp.getArgFunction().size() == 1) {

            // libelle courant du suivi
            appliData.getGpsConnector().setTrackingCurrentLabel(fp.getArgFunction().get(0));
        } else {
            fp.setErrorMessage("GPS_TRACKINGLABEL args");
        }
    }

    // fonction GPS_TRACKINGINFOS
    public void functionGPS_TRACKINGINFOS(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.FIELD_STRING);

        if (fp.getArgFunction().size() == 0) {
            fp.setReturnValue(appliData.getGpsConnector().getTrackingInfos());
        } else {
            fp.setErrorMessage("GPS_TRACKINGINFOS args");
        }
    }

    // fonction GPS_MAKESQUAREDISTANCE
    public void functionGPS_MAKESQUAREDISTANCE(SwingScriptFunctionParam fp) {

        fp.setReturnType(SwingScriptKeywords.NONE);

        // Only three or five args are accepted: three numbers for getSquareDistance, plus an
        // optional prefix and index. The four bounds are written as shell variables and nothing is
        // returned.
        if (fp.getArgFunction().size() == 3 || fp.getArgFunction().size() == 5) {

            // variable prefix
            String prefix = "";
            // The prefix and index exist only in the five-argument form. With three arguments the
            // variables have no prefix and a null index.
            if (fp.getArgFunction().size() == 5) {
                prefix = fp.getArgFunction().get(3);
            }
            String indice = null;
            if (fp.getArgFunction().size() == 5) {
                indice = fp.getArgFunction().get(4);
            }

            // RectF stores floats, so the double bounds keep only about seven significant digits.
            // top maps to latitudeMin, bottom to latitudeMax, left to longitudeMin and right to
            // longitudeMax.
            RectF squareDistance = appliData.getGpsConnector().getSquareDistance(
                    SwingConvert.stringToDouble(fp.getArgFunction().get(0)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(1)),
                    SwingConvert.stringToDouble(fp.getArgFunction().get(2)));

            // ajout variable
            appliData.getShell().getVariables().addUpdateVariable(String.format("%ssquareDistance.latitudeMin", prefix),
                    SwingConvert.doubleToString(squareDistance.top), indice, "", null);
            appliData.getShell().getVariables().addUpdateVariable(String.format("%ssquareDistance.latitudeMax", prefix),
                    SwingConvert.doubleToString(squareDistance.bottom), indice, "", null);
            appliData.getShell().getVariables().addUpdateVariable(String.format("%ssquareDistance.longitudeMin", prefix),
                    SwingConvert.doubleToString(squareDistance.left), indice, "", null);
            appliData.getShell().getVariables().addUpdateVariable(String.format("%ssquareDistance.longitudeMax", prefix),
                    SwingConvert.doubleToString(squareDistance.right), indice, "", null);
        } else {
            fp.setErrorMessage("GPS_MAKESQUAREDISTANCE args");
        }
    }
}
