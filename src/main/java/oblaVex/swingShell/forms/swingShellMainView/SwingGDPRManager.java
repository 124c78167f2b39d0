/*
 * Shows the legal consent message once and records the moment in a preference table. There are two
 * schemes. The V4 pair reads and writes sw_data_basepreference keyed by device. The V3 pair uses
 * sw_data_userpreference and binds the device id to its user_ID column. Each check runs a scalar
 * query for the stored agreement row. When none is found, it may show the message and then calls
 * the matching save method. That method loads the row by id through a generic table wrapper,
 * inserts a new row or updates the existing one with the current date-time, then flushes. Failures
 * are only logged.
 */
package oblaVex.swingShell.forms.swingShellMainView;

import android.content.Context;
import android.util.Log;

import com.elratix.swingmobileengine.SwingMobileApplication;

import org.threeten.bp.LocalDateTime;

import swingMain.classes.SwingAppliData;

import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDbGenericTable.SwingDbGenericTable;
import oblaVex.swingLanguage.SwingLanguage;
import oblaVex.swingLanguage.SwingLanguageKeys;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

public class SwingGDPRManager {

    /**
     * Verifie si le message legal ( GDPR ) doit etre affiche a l'utilisateur
     * @param appliData Donnees d'application et d'utilisation du logiciel
     * @param context Contexte
     */
    static void showIfNeededLegalMessageV4(SwingAppliData appliData, Context context){
        // The device id is the only bound parameter; the module, submodule and variable names are
        // fixed literals.
        String sql = "SELECT basePreference_ID FROM sw_data_basepreference WHERE device_ID = ? AND moduleName = 'GDPR' " +
                "AND subModuleName = 'LegalMessage' AND varCode = 'AgreementDate'";

        long agreementDateId = SwingConvert.stringToLong(appliData
                .getDatabase().databaseQueryFactoryWithQuery(sql,
                        SwingConvert.integerToString(appliData.getBaseUserData().getDeviceId()))
                .executeScalarQuery());

        if(agreementDateId == 0){
            if(!SwingMobileApplication.autoStartEnabled) {
                showLegalMessageDialog(appliData, context);
            }
            // The id passed here is always 0. The save step looks up a row by that value before
            // choosing between insert and update.
            saveGDPRAgreementDateV4(agreementDateId,appliData);
        }
    }

    /**
     * Verifie si le message legal ( GDPR ) doit etre affiche a l'utilisateur
     * @param appliData Donnees d'application et d'utilisation du logiciel
     * @param context Contexte
     */
    static void showIfNeededLegalMessageV3(SwingAppliData appliData, Context context){
        String sql = "SELECT userpreference_ID FROM sw_data_userpreference WHERE user_ID = ? AND moduleName = 'GDPR' " +
                "AND subModuleName = 'LegalMessage' AND variableCode = 'AgreementDate'";

        String agreementDate = appliData
                .getDatabase().databaseQueryFactoryWithQuery(sql,
                        SwingConvert.integerToString(appliData.getBaseUserData().getDeviceId())).executeScalarQuery();

        if (agreementDate == null) {
            showLegalMessageDialog(appliData, context);
            saveGDPRAgreementDateV3(agreementDate, appliData);
        }
    }

    /**
     * Affiche le message legal ( GDPR ) a l'utilisateur
     * @param appliData Donnees d'application et d'utilisation du logiciel
     * @param context Contexte
     */
    static void showLegalMessageDialog(SwingAppliData appliData, Context context){
        SwingMessageBox.showInfoMessage(
                SwingLanguage.getInstance().getTextWithKey("App_GDPR_legalMessageTitle", SwingLanguageKeys.App_GDPR_legalMessageTitle),
                SwingLanguage.getInstance().getTextWithKey("App_GDPR_legalMessage", SwingLanguageKeys.App_GDPR_legalMessage),
                context);
    }

    /**
     * Enregistre la date d'acceptation du message legal ( GDPR )
     * @param agreementDateId Identifiant de la date d'acceptation du message legal ( GDPR )
     * @param appliData Donnees d'application et d'utilisation du logiciel
     */
    static void saveGDPRAgreementDateV4(long agreementDateId, SwingAppliData appliData){
        // The id is a long, so concatenating it gives a plain numeric filter; no parameters are
        // passed to the fill call.
        String strSQL = "SELECT * FROM sw_data_basepreference WHERE basePreference_ID =" + agreementDateId;
        SwingDbGenericTable tableGDPR = new SwingDbGenericTable(appliData.getDatabase(),appliData.getBaseUserData().getDeviceId(),appliData.getBaseUserData().getCompanyID(),"sw_data_basepreference",appliData.getActivity());
        // Each step must succeed before the next: the wrapper's table is created, then filled from
        // the query, and only then is a row added or updated. If either step fails, the save is
        // skipped without any report.
        if(tableGDPR.createMainTable()){
            if(tableGDPR.fillWithCompleteQuery(strSQL, null)) {
                try{
                    SwingError error = new SwingError();
                    // An empty result means no row has that id. A new row is built with the fixed
                    // GDPR keys, the device id and the current local date-time as text.
                    if(tableGDPR.getTable().rows.isEmpty()){
                        SwingDataRow row = tableGDPR.newRow();
                        row.setFieldValueByName("moduleName","GDPR");
                        row.setFieldValueByName("subModuleName","LegalMessage");
                        row.setFieldValueByName("varCode","AgreementDate");
                        row.setFieldValueByName("device_ID", appliData.getBaseUserData().getDeviceId());
                        row.setFieldValueByName("varValue",SwingConvert.localDateTimeToString(LocalDateTime.now()));

                        if(tableGDPR.addRow(row,error)){
                            // flush runs only when addRow succeeded, and it uses the same error
                            // holder.
                            tableGDPR.flush(error);
                        }
                    }else{
                        // Only the first matching row is updated.
                        SwingDataRow existingRow = tableGDPR.getTable().rows.get(0);
                        existingRow.setFieldValueByName("varValue",SwingConvert.localDateTimeToString(LocalDateTime.now()));
                        if(tableGDPR.updateRow(existingRow,error)){
                            tableGDPR.flush(error);
                        }
                    }

                    // Errors from add, update or flush land in this holder and are only logged.
                    // Exceptions are printed and swallowed, so callers never learn that a save
                    // failed.
                    if(error.getError() != null){
                        Log.d("SwingMobile","[SwingShellMainView]{saveGDPRAgreementDateV4} Error: " + error.getError().getMessage());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }
    }

    /**
     * Enregistre la date d'acceptation du message legal ( GDPR )
     * @param userPreferenceId Identifiant de la date d'acceptation du message legal ( GDPR )
     * @param appliData Donnees d'application et d'utilisation du logiciel
     */
    static void saveGDPRAgreementDateV3(String userPreferenceId, SwingAppliData appliData) {
        // A null id, which is what the V3 check always passes, is written as '' in the filter.
        String strSQL = "SELECT * FROM sw_data_userpreference WHERE userpreference_ID =" + ((userPreferenceId == null) ? "''" : userPreferenceId);
        SwingDbGenericTable tableGDPR = new SwingDbGenericTable(appliData.getDatabase(),appliData.getBaseUserData().getDeviceId(),appliData.getBaseUserData().getCompanyID(),"sw_data_userpreference",appliData.getActivity());
        if(tableGDPR.createMainTable()){
            if(tableGDPR.fillWithCompleteQuery(strSQL, null)) {
                try{
                    SwingError error = new SwingError();
                    if(tableGDPR.getTable().rows.isEmpty()){
                        SwingDataRow row = tableGDPR.newRow();
                        row.setFieldValueByName("moduleName","GDPR");
                        row.setFieldValueByName("subModuleName","LegalMessage");
                        row.setFieldValueByName("variableCode","AgreementDate");
                        // The user_ID column gets the device id, the same value the V3 check binds
                        // when searching.
                        row.setFieldValueByName("user_ID",appliData.getBaseUserData().getDeviceId());
                        row.setFieldValueByName("variableValue",SwingConvert.localDateTimeToString(LocalDateTime.now()));

                        if(tableGDPR.addRow(row,error)){
                            tableGDPR.flush(error);
                        }
                    }else{
                        SwingDataRow existingRow = tableGDPR.getTable().rows.get(0);
                        // An update rewrites only variableValue, with the new date-time.
                        existingRow.setFieldValueByName("variableValue",SwingConvert.localDateTimeToString(LocalDateTime.now()));
                        if(tableGDPR.updateRow(existingRow,error)){
                            tableGDPR.flush(error);
                        }
                    }

                    if(error.getError() != null){
                        Log.d("SwingMobile","[SwingShellMainView]{saveGDPRAgreementDateV3} Error: " + error.getError().getMessage());
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

    }
}
