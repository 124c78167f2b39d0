package oblaVex.swingScript;
import android.graphics.Bitmap;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.SwingStudioPlayerView;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlChangeAlignment;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlEnabled;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlForeColor;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetFocus;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlSetImage;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlVisible;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIFormSetTabPage;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Implements all functions available in the script Engine.
 *
 */
public class SwingScriptFunctionProcessor
        implements SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener, SwingBarcodeScannerManagerListener, SwingShellIntentEventListener,
        SwingAudioRecordDialogListener {
    private SwingAppliData appliData;

    private SwingDebug debug;

    private boolean isRequestingPermission;

    /**
     * Holds the last picture delivered by the camera or the library. CONTROL_TAKEPICTURE clears it
     * before each request and reads it after the wait.
     */
    private Bitmap imageFromCamera;

    public void functionCONTROL_FORECOLOR(final SwingScriptFunctionParam param) {
        // The return type is set before the argument check, so a call with the wrong number of
        // arguments still carries a type along with its error message.
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            // Without a studio player the call is a silent no-op. No error message is set, unlike
            // the wrong-argument case.
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                // The colour text is converted before the UI runnable is built, so the UI thread
                // only applies it.
                final Integer color = SwingConvert.stringToUIColor(param.getArgFunction().get(1));
                final SwingStudioPlayerIControlForeColor iParams = new SwingStudioPlayerIControlForeColor();
                iParams.setControlName(controlName);
                iParams.setColor(color);
                // startOnUiAndWait blocks the script thread until the UI work has run, so the next
                // script statement sees the updated control. Exceptions are logged and swallowed,
                // so the script keeps running.
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlForeColor(iParams);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_FORECOLOR",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
            }
        } else {
            // On a wrong argument count only the error message is set. Nothing is sent to the
            // player.
            param.setErrorMessage("CONTROL_FORECOLOR args");
        }
    }

    public void functionBUTTON_SETBADGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                final String text = param.getArgFunction().get(1);
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            // The badge text is passed through unchanged.
                            param.getStudioPlayer().buttonSetBadge(controlName, text);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "BUTTON_SETBADGE",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("BUTTON_SETBADGE args");
        }
    }

    public void functionROW_SETVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            final String controlName = param.getArgFunction().get(0);
            final String value = param.getArgFunction().get(1);
            if (param.getStudioPlayer() != null) {
                // The literal "null", in any letter case, clears the row value by passing a real
                // null rather than the text.
                if (SwingStringEx.toLower(value).contentEquals("null")) {
                    // This is called on the script thread directly, not through the blocking UI
                    // runnable used for the control functions.
                    param.getStudioPlayer().rowSetValue(controlName, null);
                } else {
                    param.getStudioPlayer().rowSetValue(controlName, value);
                }
            }
        } else {
            param.setErrorMessage("ROW_SETVALUE args");
        }
    }

    public void functionROW_GETVALUE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (param.getArgFunction().size() == 1) {
            final String controlName = param.getArgFunction().get(0);
            if (param.getStudioPlayer() != null) {
                final String value = param.getStudioPlayer().rowGetValue(controlName);
                // The stored value goes through the translator before it is returned. A null
                // result becomes "" below, so scripts always get a string.
                param.setReturnValue(appliData.getTranslator().getTranslatedString(value));
                if (param.getReturnValue() == null) {
                    param.setReturnValue("");
                }
            }
        } else {
            param.setErrorMessage("ROW_GETVALUE args");
        }
    }

    public void functionROW_IS_NULL(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (param.getArgFunction().size() == 1) {
            final String controlName = param.getArgFunction().get(0);
            if (param.getStudioPlayer() != null) {
                // The script sees 1 when the row value is null and 0 otherwise.
                if (param.getStudioPlayer().rowIsNull(controlName)) {
                    param.setReturnValue("1");
                } else {
                    param.setReturnValue("0");
                }
            }
        } else {
            param.setErrorMessage("ROW_IS_NULL args");
        }
    }

    public void functionCONTROL_VISIBLE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // With one argument this reads visibility and returns 1 or 0. With two arguments it sets
        // visibility and leaves the return value unset.
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2)) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                if (param.getArgFunction().size() == 1) {
                    if (param.getStudioPlayer().controlVisible(controlName)) {
                        param.setReturnValue("1");
                    } else {
                        param.setReturnValue("0");
                    }
                } else {
                    // The second argument is parsed as a boolean to decide whether the control is
                    // shown.
                    final boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
                    final SwingStudioPlayerIControlVisible iParams = new SwingStudioPlayerIControlVisible();
                    iParams.setControlName(controlName);
                    iParams.setVisible(visible);
                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                        @Override
                        public void onRunOnUIThread() {
                            try {
                                param.getStudioPlayer().controlVisible(iParams);
                            } catch (final Exception e) {
                                debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_VISIBLE",
                                        SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                e.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait();
                }
            }
        } else {
            param.setErrorMessage("CONTROL_VISIBLE args");
        }
    }

    public void functionCONTROL_ENABLE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // With one argument this reads the enabled state and returns 1 or 0. With two arguments it
        // sets the state and leaves the return value unset.
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2)) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                if (param.getArgFunction().size() == 1) {
                    if (param.getStudioPlayer().controlEnabled(controlName)) {
                        param.setReturnValue("1");
                    } else {
                        param.setReturnValue("0");
                    }
                } else {
                    // The second argument is parsed as a boolean to decide whether the control is
                    // enabled.
                    final boolean enabled = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
                    final SwingStudioPlayerIControlEnabled iParams = new SwingStudioPlayerIControlEnabled();
                    iParams.setControlName(controlName);
                    iParams.setEnabled(enabled);
                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                        @Override
                        public void onRunOnUIThread() {
                            try {
                                param.getStudioPlayer().controlEnabled(iParams);
                            } catch (final Exception e) {
                                debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_ENABLE",
                                        SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                e.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait();
                }
            }
        } else {
            param.setErrorMessage("CONTROL_ENABLE args");
        }
    }

    public void functionCONTROL_SETIMAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if ((param.getArgFunction().size() == 3) || (param.getArgFunction().size() == 4)) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                final String source = param.getArgFunction().get(1);
                final String value = param.getArgFunction().get(2);

                final SwingStudioPlayerIControlSetImage iParams = new SwingStudioPlayerIControlSetImage();
                iParams.setControlName(controlName);
                iParams.setSource(source);
                iParams.setValue(value);
                // The fourth argument, when present, is the size mode. Otherwise the set-image
                // parameters keep their own default.
                if (param.getArgFunction().size() == 4) {
                    iParams.setSizeMode(param.getArgFunction().get(3));
                }

                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlSetImage(iParams);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_SETIMAGE",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();

            }
        } else {
            param.setErrorMessage("CONTROL_SETIMAGE args");
        }
    }


    public void functionCONTROL_TAKEPICTURE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2) || (param.getArgFunction().size() == 3)) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                // Used when no size argument is given. It caps the longer side of the returned
                // picture, in pixels.
                int maxSize = 1024;
                if (param.getArgFunction().size() == 2) {
                    maxSize = SwingConvert.stringToInteger(param.getArgFunction().get(1));
                }

                /* The picture from camera. */
                if (imageFromCamera != null) {
                    // Clears any picture left by an earlier call, so that only a picture delivered
                    // during this call counts as success below.
                    imageFromCamera = null;
                }

                // The lock is set up before the picker is posted to the UI thread, so the wait
                // below has a lock to block on whichever thread runs first.
                initNewScriptThreadLock();
                if (param.getArgFunction().size() == 3) {
                    // The picker is posted without waiting because the script thread blocks on its
                    // own lock further down, not on the UI runnable.
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The source names are compared case-sensitively. "library" opens the
                            // library, "both" shows the action sheet, and any other value opens
                            // the camera.
                            if (param.getArgFunction().get(2).equals("library")) {
                                openLibrary();
                            } else if (param.getArgFunction().get(2).equals("both")) {
                                handleActionSheet();
                            } else {
                                openCamera();
                            }
                        }
                    });
                } else {
                    appliData.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            openCamera();
                        }
                    });
                }
                // Blocks the script thread until the picker flow releases it. Only after this does
                // imageFromCamera reflect the user's choice.
                waitForScriptThreadUnlock();
                // The flag is reset after every take-picture request, whether or not a picture
                // arrived.
                isRequestingPermission = false;

                /* Success. */
                if (imageFromCamera != null) {
                    int newWidth;
                    int newHeight;
                    int bitmapWidth = imageFromCamera.getWidth();
                    int bitmapHeight = imageFromCamera.getHeight();
                    // The longer side becomes maxSize and the other side keeps the aspect ratio,
                    // truncated by integer division. For example, 4000x3000 with maxSize 1024
                    // gives 1024x768, and 3000x4000 gives 768x1024. A square image takes the else
                    // branch and becomes maxSize x maxSize. A picture smaller than maxSize is
                    // scaled up, not left as is.
                    if (bitmapHeight < bitmapWidth) {
                        newWidth = maxSize;
                        newHeight = (bitmapHeight * maxSize) / bitmapWidth;
                    } else {
                        newWidth = (bitmapWidth * maxSize) / bitmapHeight;
                        newHeight = maxSize;
                    }
                    imageFromCamera = Bitmap.createScaledBitmap(imageFromCamera, newWidth, newHeight, false);

                    final SwingStudioPlayerIControlSetImage iParams = new SwingStudioPlayerIControlSetImage();
                    iParams.setControlName(controlName);
                    // The "direct" source hands the scaled bitmap itself to the control, not a
                    // value to resolve.
                    iParams.setSource("direct");
                    iParams.setImage(imageFromCamera);

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                        @Override
                        public void onRunOnUIThread() {
                            try {
                                param.getStudioPlayer().controlSetImage(iParams);
                            } catch (final Exception e) {
                                debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_TAKEPICTURE",
                                        SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                e.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait();

                    // The script sees 1 when a picture was received and 0 when none came back, for
                    // example when the user cancels.
                    param.setReturnValue("1");
                } else { /* Error. */
                    param.setReturnValue("0");
                }
            }
        } else {
            param.setErrorMessage("CONTROL_TAKEPICTURE args");
        }
    }

    public void functionCONTROL_CHANGEALIGNMENT(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                final String alignment = param.getArgFunction().get(1);
                final SwingStudioPlayerIControlChangeAlignment iParams = new SwingStudioPlayerIControlChangeAlignment();
                iParams.setControlName(controlName);
                iParams.setAlignment(alignment);
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().controlChangeAlignment(iParams);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_CHANGEALIGNMENT",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();
            }
        } else {
            param.setErrorMessage("CONTROL_CHANGEALIGNMENT args");
        }
    }

    public void functionCONTROL_GETNAME(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.FIELD_STRING);
        // This function takes no arguments. Any argument counts as an error.
        if (param.getArgFunction().isEmpty()) {
            // The control that sent the event takes precedence over the player's own answer.
            if (param.getSenderControlName() != null) {
                param.setReturnValue(param.getSenderControlName());
            } else if (param.getStudioPlayer() != null) {
                // A null name from the player is turned into "" so scripts always get a string.
                param.setReturnValue(param.getStudioPlayer().controlGetName());
                if (param.getReturnValue() == null) {
                    param.setReturnValue("");
                }
            }
        } else {
            param.setErrorMessage("CONTROL_GETNAME args");
        }
    }

    public void functionCONTROL_SETFOCUS(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                // The player reference is captured once, so the UI runnable uses the same view
                // that was checked for null above.
                final SwingStudioPlayerView finalRef = param.getStudioPlayer();
                final SwingStudioPlayerIControlSetFocus iParams = new SwingStudioPlayerIControlSetFocus();
                iParams.setControlName(controlName);
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        // Unlike the other UI calls here, this one has no catch around it.
                        finalRef.controlSetFocus(iParams);
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("CONTROL_SETFOCUS args");
        }
    }

    public void functionCONTROL_REMOVEFOCUS(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        // This function takes no arguments. Any argument counts as an error.
        if (param.getArgFunction().size() == 0) {
            if (param.getStudioPlayer() != null) {
                final SwingStudioPlayerView finalRef = param.getStudioPlayer();
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        // Unlike the other UI calls here, this one has no catch around it.
                        finalRef.controlRemoveFocus();
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("CONTROL_REMOVEFOCUS args");
        }

    }

    public void functionCONTROL_SET_PLACEHOLDER(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 2) {
            if (param.getStudioPlayer() != null) {
                final String controlName = param.getArgFunction().get(0);
                final String value = param.getArgFunction().get(1);

                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            // The placeholder text is passed through unchanged.
                            param.getStudioPlayer().controlSetPlaceholder(controlName, value);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "CONTROL_SET_PLACEHOLDER",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("CONTROL_SET_PLACEHOLDER args");
        }
    }

    @Deprecated
    public void functionFORM_CLOSE_TABPAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        // With no argument this closes the current tab page. With one argument it closes the named
        // page.
        if (param.getArgFunction().size() <= 1) {
            if (param.getStudioPlayer() != null) {
                if (param.getArgFunction().size() == 0) {
                    param.getStudioPlayer().formCloseTabPage();
                } else {
                    final String tabPageName = param.getArgFunction().get(0);
                    param.getStudioPlayer().formCloseTabPage(tabPageName);
                }
            }
        } else {
            param.setErrorMessage("FORM_CLOSE_TABPAGE args");
        }
    }

    public void functionFORM_SET_TABPAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if ((param.getArgFunction().size() == 1) || (param.getArgFunction().size() == 2)) {
            if (param.getStudioPlayer() != null) {
                final String tabPageName = param.getArgFunction().get(0);
                boolean playAnimTransition;
                if (param.getArgFunction().size() == 2) {
                    playAnimTransition = SwingConvert.stringToBoolean(param.getArgFunction().get(1));
                } else {
                    // The animation plays by default when the second argument is omitted.
                    playAnimTransition = true;
                }
                final SwingStudioPlayerIFormSetTabPage iParams = new SwingStudioPlayerIFormSetTabPage();
                iParams.setTabPageName(tabPageName);

                // The value is copied into a final local so the anonymous UI listener can capture
                // it.
                final boolean mustPlayAnimTransition = playAnimTransition;
                new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {

                    @Override
                    public void onRunOnUIThread() {
                        try {
                            param.getStudioPlayer().formSetTabPage(iParams, mustPlayAnimTransition);
                        } catch (final Exception e) {
                            debug.addDebug("Script", "ScriptFunctionProcessor", "FORM_SET_TABPAGE",
                                    SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                            e.printStackTrace();
                        }
                    }
                }).startOnUiAndWait();


            }
        } else {
            param.setErrorMessage("FORM_SET_TABPAGE args");
        }
    }

    public void functionFORM_REMOVE_TABPAGE(final SwingScriptFunctionParam param) {
        param.setReturnType(SwingScriptKeywords.NONE);
        if (param.getArgFunction().size() == 1) {
            if (param.getStudioPlayer() != null) {
                final String tabPageName = param.getArgFunction().get(0);
                // The tab page is removed on the calling thread, without the blocking UI runnable.
                param.getStudioPlayer().formRemoveTabPage(tabPageName);
            }
        } else {
            param.setErrorMessage("FORM_REMOVE_TABPAGE args");
        }
    }

}
