package oblaVex.swingScript;
import android.text.TextUtils;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.HashMap;
import java.util.Map;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataType.SwingError;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDatabase.SwingDatabase;
import oblaVex.swingDatabase.SwingDatabaseQuery;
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

/**
 * Script functions for documents and XML. Each one takes its arguments as strings from param and
 * sets the return type before doing any work. It then sets either a return value or an error
 * message prefixed with the function name.
 */
public class SwingScriptFunctionProcessor implements
        SwingStudioPlayerPopoverListener,
        SwingControlEditionListener,
        SwingScriptThreadListener,
        SwingBarcodeScannerManagerListener,
        SwingShellIntentEventListener,
        SwingAudioRecordDialogListener {

    private SwingDebug debug;
    private SwingAppliData appliData;
    private SwingDatabase database;

    /**
     * Wraps a name in double quotes so a table or column name is read as an SQL identifier, and
     * doubles any embedded double quote so it cannot end the identifier early. For example a"b
     * becomes "a""b". A null name goes through String.valueOf and becomes the identifier "null".
     */
    private static String quoteIdentifier(String name) {
        return "\"" + String.valueOf(name).replace("\"", "\"\"") + "\"";
    }

    /**
     * Arguments are table, field and primary key value. The field content is turned into a script
     * document and its result is returned. An empty or null field, or any exception, gives ""
     * instead of an error message.
     */
    public void functionDOCUMENT_FROM_DB(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        String librarian = "DOCUMENT_FROM_DB";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // size() returns an int, so the Integer is unboxed and the counts are compared by value,
        // not by reference. Any other argument count is rejected with "<NAME> args".
        if (param.getArgFunction().size() == countParamMandatory) {
            String tableName = param.getArgFunction().get(0);
            String field = param.getArgFunction().get(1);
            String id = param.getArgFunction().get(2);
            // Query SQL
            SwingStringEx query = new SwingStringEx("SELECT ");
            query.innerAppend(quoteIdentifier(field));
            query.innerAppend(" FROM ");
            query.innerAppend(quoteIdentifier(tableName));
            query.innerAppend(" WHERE ");
            // The key column name is derived from the table name and is quoted the same way as the
            // other identifiers.
            query.innerAppend(quoteIdentifier(SwingConvert.dataTableNameToPrimaryKeyName(tableName)));
            // The id is compared as a single-quoted string literal, whatever its type in the
            // table. Embedded single quotes are doubled on the next line, so O'Brien is sent as
            // 'O''Brien'. A null id becomes the text 'null' and will not match a SQL NULL key.
            query.innerAppend(" = \'");
            // quotes doubled so the id stays inside the SQL string literal
            query.innerAppend(String.valueOf(id).replace("'", "''"));
            query.innerAppend("\'");
            debug.addDebug("Script", "ScriptFunctionProcessor",
                    librarian, "Query : " + query.getText().toString(), null,
                    SwingDebugLogLevel.INFORMATION, appliData.getActivity());
            // Exécution
            try {
                SwingDatabaseQuery q = database.databaseQueryFactoryWithQuery(query.getText().toString());
                String result = q.executeScalarQuery("");
                // The query is closed and deallocated before the result is used. Only the scalar
                // string is kept past this point.
                q.closeQuery();
                q.dealloc();
                // TextUtils.isEmpty is true for both null and "", so no document is created for a
                // missing row or an empty field.
                result = TextUtils.isEmpty(result) ? "" : appliData.getScriptDocument().createDocument(result);
                param.setReturnValue(result);
            } catch (Exception e) {
                e.printStackTrace();
                param.setReturnValue("");
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    /**
     * Arguments are table, field, primary key value and a script document. The document is stored
     * as JSON in that field of the row whose primary key matches the id. Returns "1" only when the
     * row is found, updated and flushed, and "0" in every other case.
     */
    public void functionDOCUMENT_TO_DB(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 4;
        String librarian = "DOCUMENT_TO_DB";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            String tableName = param.getArgFunction().get(0);
            String field = param.getArgFunction().get(1);
            String id = param.getArgFunction().get(2);
            String value = param.getArgFunction().get(3);
            // quotes doubled so the id stays inside the SQL string literal
            String secondsParameters = quoteIdentifier(SwingConvert.dataTableNameToPrimaryKeyName(tableName)) + " = \'"
                    + String.valueOf(id).replace("'", "''") + "\'";


            // Set before the try so that a missing row, a failed update, a failed flush or any
            // exception all leave "0" as the result.
            param.setReturnValue("0");
            try {
                // Serialization happens before the table is opened, so a bad document value fails
                // the call without touching the database.
                String json = appliData.getScriptDocument().serialize(value, "json");
                // create data table
                SwingDbGenericTable table = new SwingDbGenericTable(database, appliData.getBaseUserData().getDeviceId(),
                        appliData.getBaseUserData().getCompanyID(), tableName, appliData.getActivity());
                // The checks short-circuit: rows are fetched only if the table was created, and an
                // id with no matching row ends the call with "0" and no update.
                if (table.createMainTable() &&
                        table.fillWithWhereConstraint(secondsParameters, "", "", null) &&
                        !table.getTable().rows.isEmpty()) {
                    // une donnée par rapport à l'id a été trouvé
                    // on ne modifie que la première, il ne devrait pas y avoir d'autre
                    SwingDataRow row = table.getTable().rows.get(0);

                    dataRowSetValue(row, field, json);

                    if (table.updateRow(row, true, 1)) {

                        // Flush only runs after a successful update, so "1" means the change was
                        // both applied to the row and written.
                        if (table.flush()) {
                            param.setReturnValue("1");
                        }
                    }
                }
                table.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_OPEN(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 1;
        String librarian = "XML_DOC_OPEN";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                // The returned index identifies the opened document in the later XML_DOC_* calls.
                // It is handed back to the script as a decimal string.
                int indexDocument = SwingMobileApplication.xPath.openXmlDocument(param.getArgFunction().get(0));
                param.setReturnValue(Integer.toString(indexDocument));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_CLOSE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 1;
        String librarian = "XML_DOC_CLOSE";
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                // The script passes the document index back as text, so it is converted to an int
                // before use.
                int indexDocument = SwingConvert.stringToInteger(param.getArgFunction().get(0));
                SwingMobileApplication.xPath.closeXmlDocument(indexDocument);
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_FIND_VALUE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        String librarian = "XML_DOC_FIND_VALUE";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                int indexDocument = SwingConvert.stringToInteger(param.getArgFunction().get(0));
                String value = SwingMobileApplication.xPath.findValue(
                        indexDocument,
                        param.getArgFunction().get(1));
                param.setReturnValue(value);
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_GET_COUNT(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        String librarian = "XML_DOC_GET_COUNT";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                int indexDocument = SwingConvert.stringToInteger(param.getArgFunction().get(0));
                int value = SwingMobileApplication.xPath.countNodes(
                        indexDocument,
                        param.getArgFunction().get(1));
                param.setReturnValue(Integer.toString(value));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_ATTRIBUTE_EXISTS(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        String librarian = "XML_DOC_ATTRIBUTE_EXISTS";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                int indexDocument = SwingConvert.stringToInteger(param.getArgFunction().get(0));
                boolean value = SwingMobileApplication.xPath.attributeExists(
                        indexDocument,
                        param.getArgFunction().get(1),
                        param.getArgFunction().get(2)
                );
                // The boolean is converted by SwingConvert here, while the add, set and delete
                // functions build "1" or "0" themselves.
                param.setReturnValue(SwingConvert.booleanToString(value));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_FIND_VALUE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        String librarian = "XML_FIND_VALUE";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                // The first argument is passed as a String and not converted to an index. This is
                // what separates this overload from XML_DOC_FIND_VALUE.
                String value = SwingMobileApplication.xPath.findValue(
                        param.getArgFunction().get(0),
                        param.getArgFunction().get(1));
                param.setReturnValue(value);
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_GET_COUNT(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        String librarian = "XML_GET_COUNT";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                // The String overload is chosen for the same reason as in XML_FIND_VALUE, unlike
                // XML_DOC_GET_COUNT, which converts its first argument to an int.
                int value = SwingMobileApplication.xPath.countNodes(
                        param.getArgFunction().get(0),
                        param.getArgFunction().get(1));
                param.setReturnValue(Integer.toString(value));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_ATTRIBUTE_EXISTS(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        String librarian = "XML_ATTRIBUTE_EXISTS";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                boolean value = SwingMobileApplication.xPath.attributeExists(
                        param.getArgFunction().get(0),
                        param.getArgFunction().get(1),
                        param.getArgFunction().get(2));
                param.setReturnValue(SwingConvert.booleanToString(value));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    /**
     * Arguments are: the document and expression given to getAttributes, the target table name,
     * and a mapping written as "expr=FIELD;expr=FIELD". Each key is evaluated against every
     * element node, and its result is stored in the named column. Returns the number of rows
     * accepted by addRow, or -1 if the final flush fails.
     */
    public void functionVARADD_DB_FROMXML(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 4;
        String librarian = "VARADD_DB_FROMXML";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            int count = 0;
            String tableName = param.getArgFunction().get(2);
            // on initialise la table ouverte
            SwingDbGenericTable table = new SwingDbGenericTable(
                    database,
                    appliData.getBaseUserData().getDeviceId(),
                    appliData.getBaseUserData().getCompanyID(),
                    tableName,
                    appliData.getActivity());
            if (table.createMainTable()) {
                try {
                    // récupération de la liste des attributs
                    NodeList nodes = SwingMobileApplication.xPath.getAttributes(
                            param.getArgFunction().get(0),
                            param.getArgFunction().get(1));
                    if (nodes != null) {
                        // Mapping
                        String m = param.getArgFunction().get(3);
                        // An empty mapping adds nothing and skips the flush, so the call returns 0
                        // with no error. A null node list does the same.
                        if (m.length() > 0) {
                            // conversion mapping en hashMap
                            HashMap<String, Object> fieldMapping = new HashMap<>();
                            // Pairs with fewer than two parts are dropped silently, and only the
                            // first two parts of a pair are used. A repeated key keeps the last
                            // field given for it. Because the map is a HashMap, the order in which
                            // fields are set on a row is not the order written in the mapping.
                            String[] mapping = SwingStringEx.split(m, ";");
                            for (String pair : mapping) {
                                String[] parts = SwingStringEx.split(pair, "=");
                                if (parts.length >= 2) {
                                    fieldMapping.put(parts[0], parts[1]);
                                }
                            }
                            // on va ajouter tous les noeuds dans la table
                            for (int i = 0; i < nodes.getLength(); i++) {
                                Node n = nodes.item(i);
                                // Only element nodes become rows. Text, comment and other node
                                // types in the list are skipped and not counted.
                                if (n.getNodeType() == Node.ELEMENT_NODE) {
                                    // on créait une nouvelle ligne
                                    SwingDataRow row = table.newRow();
                                    // et on vient y attacher les valeurs
                                    for (Map.Entry<String, Object> m2 : fieldMapping.entrySet()) {
                                        final String field = m2.getValue().toString();
                                        final String value = SwingMobileApplication.xPath.findValue(n,
                                                m2.getKey().toString());
                                        // On attribut la valeur au champ de la base
                                        if (!dataRowSetValue(row, field, value)) {
                                            param.setErrorMessage(
                                                    SwingStringEx.replace(
                                                            SwingStringEx.replace(
                                                                    librarian +
                                                                            " : " +
                                                                            SwingLanguage.getInstance().getTextWithKey(
                                                                                    "SwingScript_mgSettingFieldError",
                                                                                    SwingLanguageKeys.App_mgFieldSettingError
                                                                            ),
                                                                    "%field%",
                                                                    field
                                                            )
                                                            , "%value%"
                                                            , value
                                                    )
                                            );
                                        }
                                    }
                                    // On tentativ d'ajouter la ligne dans la database
                                    SwingError error = new SwingError();
                                    if (table.addRow(row, error)) {
                                        count++;
                                    } else {
                                        param.setErrorMessage(librarian +
                                                " " +
                                                SwingLanguage.getInstance().getTextWithKey(
                                                        "SwingScript_mgGenericTableAddError",
                                                        SwingLanguageKeys.App_mgGenericTableAddError)
                                                + " : " + error.getError().getMessage());
                                    }
                                }
                            }
                            // on tente de flush
                            SwingError error = new SwingError();
                            if (!table.flush(error)) {
                                param.setErrorMessage(librarian +
                                        " " +
                                        SwingLanguage.getInstance().getTextWithKey(
                                                "SwingScript_mgGenericTableFlushError",
                                                SwingLanguageKeys.App_mgGenericTableFlushError)
                                        + " : " + error.getError().getMessage()
                                );
                                // A failed flush reports -1 even if some rows were added before
                                // it. If an exception is thrown instead, count keeps whatever it
                                // had reached, and that partial count is still returned.
                                count = -1;
                            }
                        }
                    }
                } catch (Exception e) {
                    param.setErrorMessage(librarian + " error: " + e.getMessage());
                }
            } else {
                param.setErrorMessage(librarian +
                        " " +
                        SwingLanguage.getInstance().getTextWithKey(
                                "SwingScript_mgGenericTableCreateError",
                                SwingLanguageKeys.App_mgGenericTableCreateError) + " : " + tableName);
            }
            // on envois le résultat
            table.release();
            // The count is returned on every path once the argument count is right, including
            // table creation failure (0) and caught exceptions. Callers must check the error
            // message as well as the number.
            param.setReturnValue(SwingConvert.integerToString(count));
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_SERIALIZE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 1;
        String librarian = "XML_DOC_SERIALIZE";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            try {
                param.setReturnValue(SwingMobileApplication.xPath.serialize(uidDocID));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_ADD_NAMESPACE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        String librarian = "XML_DOC_ADD_NAMESPACE";
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            String prefix = param.getArgFunction().get(1);
            String namespace = param.getArgFunction().get(2);
            try {
                SwingMobileApplication.xPath.addNamespace(uidDocID, prefix, namespace);
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_GET_ATTRIBUTE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        Integer countParamOptional = 3;
        String librarian = "XML_DOC_GET_ATTRIBUTE";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // With two arguments the two-argument getAttribute overload is used. A third argument is
        // passed on as the attribute name.
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            try {
                param.setReturnValue(SwingMobileApplication.xPath.getAttribute(uidDocID, id));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptional) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            try {
                param.setReturnValue(SwingMobileApplication.xPath.getAttribute(uidDocID, id, name));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_ADD_ATTRIBUTE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        Integer countParamOptionalValue = 4;
        Integer countParamOptionalValueNamespace = 5;
        String librarian = "XML_DOC_ADD_ATTRIBUTE";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        // With three or four arguments the value is optional and defaults to "". With five
        // arguments the namespace overload is used, and all five must be given. The boolean result
        // is returned as "1" or "0".
        if (param.getArgFunction().size() == countParamMandatory ||
                param.getArgFunction().size() == countParamOptionalValue) {
            // on vérifie que la valeur existe sinon on lui attribut une chaine vide
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            String value = param.getArgFunction().size() == countParamOptionalValue ?
                    param.getArgFunction().get(3) : "";
            try {
                boolean result = SwingMobileApplication.xPath.addAttribute(uidDocID, id, name, value);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptionalValueNamespace) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            String value = param.getArgFunction().get(3);
            String namespace = param.getArgFunction().get(4);
            try {
                final boolean result = SwingMobileApplication.xPath.addAttribute(uidDocID, id, name, value, namespace);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_SET_ATTRIBUTE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 3;
        Integer countParamOptional = 4;
        String librarian = "XML_DOC_SET_ATTRIBUTE";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        // Three arguments call setAttribute without a value; a fourth argument supplies the value.
        // Either way the result is returned as "1" or "0".
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            try {
                boolean result = SwingMobileApplication.xPath.setAttribute(uidDocID, id, name);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptional) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            String value = param.getArgFunction().get(3);
            try {
                boolean result = SwingMobileApplication.xPath.setAttribute(uidDocID, id, name, value);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_DEL_ATTRIBUTE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 2;
        Integer countParamOptional = 3;
        String librarian = "XML_DOC_DEL_ATTRIBUTE";
        param.setReturnType(SwingScriptKeywords.FIELD_BOOLEAN);
        // With two arguments the two-argument delAttribute overload is called. A third argument is
        // passed on as the name.
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            try {
                boolean result = SwingMobileApplication.xPath.delAttribute(uidDocID, id);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptional) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            String name = param.getArgFunction().get(2);
            try {
                boolean result = SwingMobileApplication.xPath.delAttribute(uidDocID, id, name);
                param.setReturnValue(!result ? "0" : "1");
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    public void functionXML_DOC_GET_ATTRIBUTES(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 1;
        Integer countParamOptional = 2;
        String librarian = "XML_DOC_GET_ATTRIBUTES";
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // One argument lists the attributes of the whole document. A second argument is used as an
        // id and goes to getAttributesFromId.
        if (param.getArgFunction().size() == countParamMandatory) {
            String uidDocID = param.getArgFunction().get(0);
            try {
                String result = SwingMobileApplication.xPath.getAttributes(uidDocID);
                param.setReturnValue(result);
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else if (param.getArgFunction().size() == countParamOptional) {
            String uidDocID = param.getArgFunction().get(0);
            String id = param.getArgFunction().get(1);
            try {
                String result = SwingMobileApplication.xPath.getAttributesFromId(uidDocID, id);
                param.setReturnValue(result);
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }

    /**
     * Takes no arguments and returns the index of a new empty document, for use with the other
     * XML_DOC_* functions.
     */
    public void functionXML_DOC_CREATE(SwingScriptFunctionParam param) {
        Integer countParamMandatory = 0;
        String librarian = "XML_DOC_CREATE";
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == countParamMandatory) {
            try {
                int indexDocument = SwingMobileApplication.xPath.create();
                param.setReturnValue(String.valueOf(indexDocument));
            } catch (Exception e) {
                param.setErrorMessage(librarian + " error: " + e.getMessage());
            }
        } else {
            param.setErrorMessage(librarian + " args");
        }
    }
}
