package oblaVex.swingScript;

import com.android.colorpicker.ColorPickerDialog;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.ArrayList;
import java.util.Date;
import telroRo.SwingControlEdition;
import telroRo.SwingControlEditionListener;
import telroRo.swingDateTimePicker.classes.SwingDateTimePickerSelectionModeType;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;
import oblaVex.swingUtils.ui.message.SwingMessageBox;

/**
 * Script function implementation
 */
public class SwingScriptFunctionProcessor implements 
        SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, 
        SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener {
    
    /**
     * Shared by every ask function in this class, so one instance can serve only one pending
     * prompt at a time.
     */
    private SwingControlEdition controlEdition;

    /**
     * Read only after the script thread is unlocked. False means the prompt was not validated, and
     * the script's default value is returned instead.
     */
    private boolean controlEditionIsValidated;
    
    private SwingAppliData appliData;

    /* Include */

    public void functionINCLUDE(final SwingScriptFunctionParam param) {
        // The return type is set before the argument check, so it holds even when an error is
        // reported.
        param.setReturnType(SwingScriptKeywords.NONE);
        // Only the argument count is checked here.
        if(param.getArgFunction().size() != 1) param.setErrorMessage("INCLUDE args");
    }

    /* Text */

    public void functionASKTEXTVALUE(final SwingScriptFunctionParam param) {
        // Set before the argument check, so the type is FIELD_STRING even on an argument error.
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() >= 2 && param.getArgFunction().size() <= 5) {
            // The size limit defaults to 65535. A third argument that is empty or a single space
            // keeps that default. With a limit of 10, a 12-character entry comes back as its first
            // 10 characters.
            int max = (param.getArgFunction().size() >= 3 ? SwingConvert.stringToInteger(param.getArgFunction().get(2)) : 65535);
            if(param.getArgFunction().size() >= 3 && (param.getArgFunction().get(2).isEmpty() || param.getArgFunction().get(2).equalsIgnoreCase(" "))) max = 65535;
            String defaultValue = (param.getArgFunction().size() >= 4 ? param.getArgFunction().get(3) : "");
            // With five arguments, the fifth overrides the fourth as the default value.
            if(param.getArgFunction().size() == 5) defaultValue = param.getArgFunction().get(4);

            // The lock is created before the edition is posted to the UI thread, so it already
            // exists if the edition ends quickly. This script thread then blocks in
            // waitForScriptThreadUnlock. controlEdition and controlEditionIsValidated are read
            // only after that wait returns.
            initNewScriptThreadLock();
            appliData.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    textEditionStart(param.getArgFunction());
                }
            });
            waitForScriptThreadUnlock();

            // The limit applies to both the edited text and the default value.
            if(controlEditionIsValidated) param.setReturnValue(controlEdition.getValue().length() > max ? SwingStringEx.substring(controlEdition.getValue(), 0, max)
                                                                                                         : controlEdition.getValue());
            else param.setReturnValue(defaultValue.length() > max ? SwingStringEx.substring(defaultValue, 0, max) 
                                                                  : defaultValue);

            //release control edition
            if(controlEdition != null) {
                // The release is posted to the UI thread without waiting. The script thread
                // returns as soon as the result is stored.
                appliData.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        controlEdition.release();
                    }
                });
            }
        }else param.setErrorMessage("ASKTEXTVALUE args");
    }

    public void functionUNISEARCH_ASKTEXTVALUE(final SwingScriptFunctionParam param) {
        // The first three arguments are dropped and the rest shift down by three. Five to eight
        // outer arguments become two to five, matching ASKTEXTVALUE's accepted range.
        if(param.getArgFunction().size() >= 5 && param.getArgFunction().size() <= 8) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(3));
            argFunction.add(param.getArgFunction().get(4));
            if(param.getArgFunction().size() >= 6) argFunction.add(param.getArgFunction().get(5)); //Size
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKTEXTVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("UNISEARCH_ASKTEXTVALUE args");
    }

    public void functionSHELL_UNISEARCH_ASKTEXTVALUE(final SwingScriptFunctionParam param) {
        // Same mapping as UNISEARCH_ASKTEXTVALUE, but only the first two arguments are dropped.
        if(param.getArgFunction().size() >= 4 && param.getArgFunction().size() <= 7) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(2));
            argFunction.add(param.getArgFunction().get(3));
            if(param.getArgFunction().size() >= 5) argFunction.add(param.getArgFunction().get(4)); //Size
            if(param.getArgFunction().size() >= 6) argFunction.add(param.getArgFunction().get(5));
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKTEXTVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("SHELL_UNISEARCH_ASKTEXTVALUE args");
    }
    
    /* Numeric */

    public void functionASKNUMERICVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 7) {
            // An absent or empty bound keeps these wide limits, so in practice only supplied
            // bounds clamp the value.
            double min = -999999999;
            double max = 999999999;
            if(param.getArgFunction().size() >= 2 && param.getArgFunction().get(1).length() > 0) min = SwingConvert.stringToDouble(param.getArgFunction().get(1));
            if(param.getArgFunction().size() >= 3 && param.getArgFunction().get(2).length() > 0) max = SwingConvert.stringToDouble(param.getArgFunction().get(2));
            String defaultValue = (param.getArgFunction().size() >= 6 ? param.getArgFunction().get(5) : "");
            // With seven arguments, the seventh overrides the sixth as the default value.
            if(param.getArgFunction().size() == 7) defaultValue = param.getArgFunction().get(6);

            initNewScriptThreadLock();
            appliData.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    numericEditionStart(param.getArgFunction());
                }
            });
            waitForScriptThreadUnlock();

            if(controlEditionIsValidated) {
                // With exactly two arguments and the second read as true, the raw edited text is
                // returned without parsing or clamping.
                if(param.getArgFunction().size() == 2 && SwingConvert.stringToBoolean(param.getArgFunction().get(1))) {
                    param.setReturnValue(controlEdition.getValue());
                }else {
                    double value = SwingConvert.stringToDouble(controlEdition.getValue());
                    // Out-of-range input is clamped rather than rejected. With min 0 and max 100,
                    // an entry of 150 returns the max formatted with the same pattern.
                    if(value < min) param.setReturnValue(SwingConvert.doubleToString(min, "########0.###"));
                    else if(value > max) param.setReturnValue(SwingConvert.doubleToString(max, "########0.###"));
                    else param.setReturnValue(SwingConvert.doubleToString(value, "########0.###"));
                }
            }else param.setReturnValue(defaultValue);
                
            //release control edition
            if(controlEdition != null) {
                appliData.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        controlEdition.release();
                    }
                });
            }
        }else param.setErrorMessage("ASKNUMERICVALUE args");
    }
    
    public void functionUNISEARCH_ASKNUMERICVALUE(final SwingScriptFunctionParam param) {
        // Drops the first three arguments. Four to ten outer arguments map to one to seven inner
        // ones, with the pairing rule below.
        if(param.getArgFunction().size() >= 4 && param.getArgFunction().size() <= 10) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(3));
            // Outer arguments 5 and 6 are forwarded only as a pair. With exactly six arguments,
            // argument 5 is dropped, so both six and five outer arguments give two inner ones.
            if(param.getArgFunction().size() >= 5) argFunction.add(param.getArgFunction().get(4));
            if(param.getArgFunction().size() >= 7) {
                argFunction.add(param.getArgFunction().get(5));
                argFunction.add(param.getArgFunction().get(6));
            }
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7));
            if(param.getArgFunction().size() >= 9) argFunction.add(param.getArgFunction().get(8));
            if(param.getArgFunction().size() >= 10) argFunction.add(param.getArgFunction().get(9)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKNUMERICVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("UNISEARCH_ASKNUMERICVALUE args");
    }
    
    public void functionSHELL_UNISEARCH_ASKNUMERICVALUE(final SwingScriptFunctionParam param) {
        // Drops the first two arguments, with the same pairing rule for arguments 4 and 5.
        if(param.getArgFunction().size() >= 3 && param.getArgFunction().size() <= 9) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(2));
            if(param.getArgFunction().size() >= 4) argFunction.add(param.getArgFunction().get(3));
            if(param.getArgFunction().size() >= 6) {
                argFunction.add(param.getArgFunction().get(4));
                argFunction.add(param.getArgFunction().get(5));
            }
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7));
            if(param.getArgFunction().size() >= 9) argFunction.add(param.getArgFunction().get(8)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKNUMERICVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("SHELL_UNISEARCH_ASKNUMERICVALUE args");
    }

    /* Date */

    public void functionASKDATEVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 6) {
            // The default comes from the fifth argument, or from the sixth when six are given. Min
            // and max are the third and fourth arguments, empty when absent.
            String defaultValue = (param.getArgFunction().size() >= 5 ? param.getArgFunction().get(4) : "");
            String strMin = (param.getArgFunction().size() >= 3 ? param.getArgFunction().get(2) : "");
            String strMax = (param.getArgFunction().size() >= 4 ? param.getArgFunction().get(3) : "");
            if(param.getArgFunction().size() == 6) defaultValue = param.getArgFunction().get(5);

            initNewScriptThreadLock();
            appliData.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    dateEditionStart(param.getArgFunction());
                }
            });
            waitForScriptThreadUnlock();

            if(controlEditionIsValidated) {
                // From here on, default_value holds the edited value, not the script's default.
                String default_value = controlEdition.getValue();
                Date minDate = SwingConvert.stringToDateTime(strMin);
                Date maxDate = SwingConvert.stringToDateTime(strMax);
                Date defaultDate = SwingConvert.stringToDateTime(default_value);
                // Used as a marker date. When both bounds equal it, no clamping is done. When only
                // the max equals it, the upper check is skipped.
                Date epoch = SwingConvert.stringToDateTime("2001-01-01 00:00:00");

                // The selection mode is the second argument, empty if not given.
                String default_selectionMode = (param.getArgFunction().size() >= 2 ? param.getArgFunction().get(1) : "");
                SwingDateTimePickerSelectionModeType selectionModeType = SwingConvert.stringToDateTimePickerSelectionModeType(default_selectionMode);

                // In Date mode with both bounds parsed, the time part is removed from the bounds
                // and the value. The strings are rebuilt so the returned text has no time either.
                if(minDate != null && maxDate != null && selectionModeType == SwingDateTimePickerSelectionModeType.Date) {
                    //Date only
                    minDate = SwingConvert.dateWithoutTime(minDate);
                    maxDate = SwingConvert.dateWithoutTime(maxDate);
                    defaultDate = SwingConvert.dateWithoutTime(defaultDate);

                    strMin = SwingConvert.dateTimeToString(minDate);
                    strMax = SwingConvert.dateTimeToString(maxDate);
                    default_value = SwingConvert.dateTimeToString(defaultDate);
                }

                if(minDate != null && maxDate != null && minDate.equals(epoch) && maxDate.equals(epoch)) {
                    param.setReturnValue(default_value);
                }else if(minDate != null && SwingConvert.compareDate(defaultDate, minDate, SwingConvert.SwingDatePrecision.Minute) == -1) {
                    param.setReturnValue(strMin);
                }else if(maxDate != null && SwingConvert.compareDate(defaultDate, maxDate, SwingConvert.SwingDatePrecision.Minute) > 0 && !maxDate.equals(epoch)) {
                    param.setReturnValue(strMax);
                }else {
                    param.setReturnValue(default_value);        
                }
            }else param.setReturnValue(defaultValue);
                
            //release control edition
            if(controlEdition != null) {
                appliData.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        controlEdition.release();
                    }
                });
            }
        }else param.setErrorMessage("ASKDATEVALUE args");
    }
    
    public void functionUNISEARCH_ASKDATEVALUE(final SwingScriptFunctionParam param) {
        // Drops the first three arguments. Min and max are forwarded only together, so with
        // exactly six outer arguments argument 5 is dropped.
        if(param.getArgFunction().size() >= 4 && param.getArgFunction().size() <= 9) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(3));
            if(param.getArgFunction().size() >= 5) argFunction.add(param.getArgFunction().get(4));
            if(param.getArgFunction().size() >= 7) {
                argFunction.add(param.getArgFunction().get(5)); //Min
                argFunction.add(param.getArgFunction().get(6)); //Max
            }
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7));
            if(param.getArgFunction().size() >= 9) argFunction.add(param.getArgFunction().get(8)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKDATEVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("UNISEARCH_ASKDATEVALUE args");
    }
    
    public void functionSHELL_UNISEARCH_ASKDATEVALUE(final SwingScriptFunctionParam param) {
        // Drops the first two arguments. Min and max are again forwarded only as a pair.
        if(param.getArgFunction().size() >= 3 && param.getArgFunction().size() <= 8) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(2));
            if(param.getArgFunction().size() >= 4) argFunction.add(param.getArgFunction().get(3));
            if(param.getArgFunction().size() >= 6) {
                argFunction.add(param.getArgFunction().get(4)); //Min
                argFunction.add(param.getArgFunction().get(5)); //Max
            }
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKDATEVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("SHELL_UNISEARCH_ASKDATEVALUE args");
    }
 
    /* Combo */

    public void functionASKCOMBOVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() >= 4 && param.getArgFunction().size() <= 6) {
            String defaultValue = (param.getArgFunction().size() >= 5 ? param.getArgFunction().get(4) : "");
            // With six arguments, the sixth overrides the fifth as the default value.
            if(param.getArgFunction().size() == 6) defaultValue = param.getArgFunction().get(5);

            initNewScriptThreadLock();
            appliData.getActivity().runOnUiThread(new Runnable(){
                @Override
                public void run(){
                    comboEditionStart(param.getArgFunction());
                }
            });
            waitForScriptThreadUnlock();

            if(controlEditionIsValidated) param.setReturnValue(controlEdition.getValue());
            else param.setReturnValue(defaultValue);
                
            //release control edition
            if(controlEdition != null) {
                appliData.getActivity().runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        controlEdition.release();
                    }
                });
            }
        }else param.setErrorMessage("ASKCOMBOVALUE args");
    }

    public void functionUNISEARCH_ASKCOMBOVALUE(final SwingScriptFunctionParam param) {
        // Drops the first three arguments. Seven to nine outer arguments become four to six inner
        // ones.
        if(param.getArgFunction().size() >= 7 && param.getArgFunction().size() <= 9) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(3));
            argFunction.add(param.getArgFunction().get(4));
            argFunction.add(param.getArgFunction().get(5));
            argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7));
            if(param.getArgFunction().size() >= 9) argFunction.add(param.getArgFunction().get(8)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKCOMBOVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("UNISEARCH_ASKCOMBOVALUE args");
    }
    
    public void functionSHELL_UNISEARCH_ASKCOMBOVALUE(final SwingScriptFunctionParam param) {
        // Drops the first two arguments. Six to eight outer arguments become four to six inner
        // ones.
        if(param.getArgFunction().size() >= 6 && param.getArgFunction().size() <= 8) {
            SwingScriptFunctionParam innerParam = new SwingScriptFunctionParam();
            ArrayList<String> argFunction = new ArrayList<>();
            argFunction.add(param.getArgFunction().get(2));
            argFunction.add(param.getArgFunction().get(3));
            argFunction.add(param.getArgFunction().get(4));
            argFunction.add(param.getArgFunction().get(5));
            if(param.getArgFunction().size() >= 7) argFunction.add(param.getArgFunction().get(6));
            if(param.getArgFunction().size() >= 8) argFunction.add(param.getArgFunction().get(7)); //Default value
            innerParam.setArgFunction(argFunction);
            functionASKCOMBOVALUE(innerParam);
            param.setReturnType(innerParam.getReturnType());
            param.setReturnValue(innerParam.getReturnValue());
        }else param.setErrorMessage("SHELL_UNISEARCH_ASKCOMBOVALUE args");
    }

    /* Message */

    public void functionASKMESSAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if(param.getArgFunction().size() >= 4) {
            String title = param.getArgFunction().get(0);
            String message = param.getArgFunction().get(1);
            // The first argument is the title and the second the message. The third is not read.
            // Buttons start at the fourth, so five arguments give two buttons.
            String[] buttons = new String[param.getArgFunction().size() - 3];
            for(int i = 3; i < param.getArgFunction().size(); i++) buttons[i - 3] = param.getArgFunction().get(i);
            // Called directly on the script thread, unlike the edition prompts. Its int result is
            // returned as text.
            param.setReturnValue((Integer.toString(SwingMessageBox.showMessageWithButtons(title, message, buttons, appliData.getActivity()))));
        }else param.setErrorMessage("ASKMESSAGE args");
    }

    /* Color picker */

    public void functionASKCOLORPICKER(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 3) {
            String InitialColor = param.getArgFunction().get(0);
            // Without a second argument, "CANCEL" is returned when no color is chosen.
            String DefaultColor = (param.getArgFunction().size() >= 2 ? param.getArgFunction().get(1) : "CANCEL");
            String PaletteId = (param.getArgFunction().size() >= 3 ? param.getArgFunction().get(2) : null);
            ColorPickerDialog dialog = ColorPickerDialog.newInstance(InitialColor, 4, 4, PaletteId, appliData);
            dialog.show(appliData.getActivity().getFragmentManager(), "ColorPicker");
            // Blocks the script thread until the dialog reports a selection or is dismissed.
            dialog.setLockAndWait();
            int color = dialog.getSelectedColor();
            // -2 means no color was selected
            if(color != -2) {
                // A palette-based picker returns the color's name instead of hex digits.
                if(SwingMobileApplication.getDivaltoColors().getUsePaletteColorPicker(PaletteId)) {
                    DefaultColor = SwingMobileApplication.getDivaltoColors().getColorName(color);
                }else {
                    // The int is read as ARGB, so a full 8-digit string loses its first two
                    // digits: FF336699 becomes 336699. Colors whose top byte is zero give fewer
                    // than 8 digits and are returned as they are.
                    DefaultColor = Integer.toHexString(color).toUpperCase();
                    if(DefaultColor.length() == 8) DefaultColor = DefaultColor.substring(2, 8);
                }
            }
            param.setReturnValue(DefaultColor);
        }else param.setErrorMessage("ASKCOLORPICKER args");
    }

    /* close Cancel */

    public void functionCLOSE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if(param.getArgFunction().size() == 0) {
            // The view is closed on the UI thread, and this call waits for that to finish before
            // the return value and token are set.
            new SwingBlockingOnUIRunnable(appliData, new Runnable(){
                @Override
                public void run(){
                    appliData.getShell().closeCurrentView();
                }
            }).startOnUiAndWait();
            param.setScriptReturnValue("cancel");
            param.setTokenType(SwingScriptKeywords.ERR_END);
        }else param.setErrorMessage("CLOSE args");
    }
}
