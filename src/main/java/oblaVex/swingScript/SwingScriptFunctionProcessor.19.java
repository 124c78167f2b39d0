package oblaVex.swingScript;
import telroRo.SwingControlEditionListener;
import telroRo.swingTreeView.forms.SwingTreeView;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Each functionXXX method serves one script function through a SwingScriptFunctionParam. It sets
 * the return type, checks the argument count, and on a wrong count only records an error message,
 * so no player or shell call is made. Where a studio player is needed and absent, the call is
 * skipped without any error.
 */
public class SwingScriptFunctionProcessor implements
    SwingStudioPlayerPopoverListener, SwingControlEditionListener, SwingScriptThreadListener,
    SwingBarcodeScannerManagerListener, SwingShellIntentEventListener,
    SwingAudioRecordDialogListener {

    /**
     * Used only by the SHELL_ functions, which call getShell() on it with no null check. It must
     * therefore be set before any of them runs.
     */
    private SwingAppliData appliData;
    // map
    public void functionMAPS_CENTERSERIE(SwingScriptFunctionParam funcParam) {
        // maps_centerserie
        // args
        // 0 iControlId
        // 1 olatlng

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // The return type is declared before the count check, so it is set even when the call
        // fails. Accepts one or two arguments; zero or three or more only records the error.
        if ((funcParam.getArgFunction().size() < 1)
                || (funcParam.getArgFunction().size() > 2)) {
            funcParam.setErrorMessage("MAPS_CENTERSERIE args");
        } else {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                // Arguments are expected to arrive as Strings. An element of any other type throws
                // ClassCastException at this cast.
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String olatlng = null;
                // When only the control id is given, olatlng stays null and the player receives
                // null for the position.
                if (funcParam.getArgFunction().size() == 2) {
                    olatlng = (String) funcParam.getArgFunction().get(1);
                }
                funcParam.getStudioPlayer().mapsCenterSerie(iControlId, olatlng);
            }
        }
    }

    public void functionMAPS_SELECTPOI(SwingScriptFunctionParam funcParam) {
        // maps_selectpoi
        // args
        // 0 iControlId
        // 1 idxSerie
        // 2 idxPoi

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly three arguments. Both indexes are passed on as strings without being
        // parsed here.
        if ((funcParam.getArgFunction().size() != 3)) {
            funcParam.setErrorMessage("MAPS_SELECTPOI args");
        } else {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String idxSerie = (String) funcParam.getArgFunction().get(1);
                String idxPoi = (String) funcParam.getArgFunction().get(2);
                funcParam.getStudioPlayer().mapsSelectPOI(iControlId, idxSerie,
                        idxPoi);
            }
        }
    }

    public void functionMAPS_ZOOMLEVEL(SwingScriptFunctionParam funcParam) {
        // maps_zoomlevel
        // args
        // 0 iControlId
        // 1 ZoomLevel

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((funcParam.getArgFunction().size() == 1)
                || (funcParam.getArgFunction().size() == 2)) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                // With one argument this works as a getter and returns the zoom level as a number
                // string. With two it works as a setter and leaves the return value unset.
                if (funcParam.getArgFunction().size() == 1) {
                    funcParam.setReturnValue(SwingConvert.integerToString(funcParam
                            .getStudioPlayer().mapsGetZoomLevel(iControlId)));
                } else {
                    funcParam.getStudioPlayer().mapsSetZoomLevel(iControlId,
                            (String) funcParam.getArgFunction().get(1));
                }
            }
        } else {
            funcParam.setErrorMessage("MAPS_ZOOMLEVEL args");
        }
    }

    public void functionMAPS_SETMAPTYPE(SwingScriptFunctionParam funcParam) {
        // maps_setmaptype
        // args
        // 0 iControlId
        // 1 mapType

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((funcParam.getArgFunction().size() == 2)) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String mapType = (String) funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().mapsSetMapType(iControlId, mapType);
            }
        } else {
            funcParam.setErrorMessage("MAPS_SETMAPTYPE args");
        }
    }

    public void functionMAPS_TRACKING(SwingScriptFunctionParam funcParam) {
        // maps_tracking
        // args
        // 0 iControlId
        // 1 tracking flag (optional; without it the current state is returned)

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if ((funcParam.getArgFunction().size() == 1)
                || (funcParam.getArgFunction().size() == 2)) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                // Getter form: the tracking state comes back as "1" or "0".
                if (funcParam.getArgFunction().size() == 1) {
                    if (funcParam.getStudioPlayer().mapsTracking(iControlId)) {
                        funcParam.setReturnValue("1");
                    } else {
                        funcParam.setReturnValue("0");
                    }
                } else {
                    // Setter form: the flag is converted and applied, and no return value is set.
                    boolean flag = SwingConvert.stringToBoolean((String) (funcParam
                            .getArgFunction().get(1)));
                    funcParam.getStudioPlayer().mapsTracking(iControlId, flag);
                }
            }
        } else {
            funcParam.setErrorMessage("MAPS_TRACKING args");
        }
    }

    public void functionMAPS_MYPOSITION(SwingScriptFunctionParam funcParam) {
        // Always fails, whatever the arguments, and leaves the return type unset. Scripts must use
        // GPS_LATITUDE and GPS_LONGITUDE instead.
        funcParam.setErrorMessage("MAPS_MYPOSITION is deprecate, use GPS_LATITUDE/GPS_LONGITUDE");
    }

    // swingTreeView
    public void functionTREEVIEW_EXPANDALL(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_EXPANDALL iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewExpandAll(iControlId)));
            } else {
                // Without a studio player the tree functions still report "0", so a script sees a
                // false result instead of an unset value. The map functions above leave the value
                // unset in the same case.
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_EXPANDALL args");
        }
    }

    public void functionTREEVIEW_EXPAND(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_EXPAND iControlId, formFieldName, expand
        // args
        // 0 iControlId
        // 1 formFieldName
        // 2 expand

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Needs all three arguments. The expand flag is converted with
        // SwingConvert.stringToBoolean before the call.
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String formFieldName = (String) funcParam.getArgFunction().get(1);
                boolean flag = SwingConvert.stringToBoolean((String) (funcParam
                        .getArgFunction().get(2)));
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewExpandNode(iControlId,
                                formFieldName, flag)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_EXPAND args");
        }
    }

    public void functionTREEVIEW_COLLAPSEALL(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_COLLAPSEALL iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewCollapseAll(iControlId)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_COLLAPSEALL args");
        }
    }

    public void functionTREEVIEW_COLLAPSE(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_COLLAPSE iControlId, formFieldName, recursive
        // args
        // 0 iControlId
        // 1 formFieldName
        // 2 recursive

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Needs all three arguments. The recursive flag in position 2 is converted like the expand
        // flag of TREEVIEW_EXPAND.
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String formFieldName = (String) funcParam.getArgFunction().get(1);
                boolean flag = SwingConvert.stringToBoolean((String) (funcParam
                        .getArgFunction().get(2)));
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewCollapseNode(iControlId,
                                formFieldName, flag)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_COLLAPSE args");
        }
    }

    public void functionTREEVIEW_SELECTITEM(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_SELECTITEM iControlId, idxString, ifNotSelected
        // args
        // 0 iControlId
        // 1 idxString
        // 2 ifNotSelected

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // idxString is passed on unparsed. Only the ifNotSelected flag is converted to a boolean.
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String idxString = (String) funcParam.getArgFunction().get(1);
                boolean flag = SwingConvert.stringToBoolean((String) (funcParam
                        .getArgFunction().get(2)));
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewSelectItem(iControlId, idxString,
                                flag)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_SELECTITEM args");
        }
    }

    public void functionTREEVIEW_SELECTNODE(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_SELECTNODE iControlId, formFieldName, ifNotSelected
        // args
        // 0 iControlId
        // 1 formFieldName
        // 2 ifNotSelected

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String formFieldName = (String) funcParam.getArgFunction().get(1);
                boolean flag = SwingConvert.stringToBoolean((String) (funcParam
                        .getArgFunction().get(2)));
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().treeViewSelectNode(iControlId,
                                formFieldName, flag)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_SELECTNODE args");
        }
    }

    public void functionTREEVIEW_GET_SELECTEDNODE(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_GET_SELECTEDNODE iControlId, NodeType
        // args
        // 0 iControlId
        // 1 NodeType

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_STRING);
        if (funcParam.getArgFunction().size() == 1
                || funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                // When NodeType is omitted, the mode is All, so every selected node is reported.
                SwingTreeView.NodeSelectionMode mode = SwingTreeView.NodeSelectionMode.All;
                if (funcParam.getArgFunction().size() == 2)
                    mode = SwingConvert.stringToTreeNodeSelectionMode((String) (funcParam.getArgFunction().get(1)));
                funcParam.setReturnValue(funcParam.getStudioPlayer()
                        .treeViewGetSelectedNodes(iControlId, mode));
            } else {
                // With no studio player this returns an empty string rather than "0", since the
                // return type is FIELD_STRING.
                funcParam.setReturnValue("");
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_GET_SELECTEDNODE args");
        }
    }

    public void functionTREEVIEW_SETSELECTIONMODE(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_SETSELECTIONMODE iControlId, strMode
        // args
        // 0 iControlId
        // 1 strMode

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly two arguments. strMode is passed on as a string and is not converted here.
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String strMode = (String) funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().treeViewSetSelectionMode(iControlId,
                        strMode);
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_SETSELECTIONMODE args");
        }
    }

    public void functionTREEVIEW_ACTIVATE_DRAGANDDROP(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_ACTIVATE_DRAGANDDROP iControlId, flag
        // args
        // 0 iControlId
        // 1 flag true/false

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // The flag is converted with SwingConvert.stringToBoolean. The call returns nothing to the
        // script.
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                boolean flag = SwingConvert.stringToBoolean((String) (funcParam
                        .getArgFunction().get(1)));
                funcParam.getStudioPlayer().treeViewActivateDragAndDrop(
                        iControlId, flag);
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_ACTIVATE_DRAGANDDROP args");
        }
    }

    public void functionTREEVIEW_REFRESH(SwingScriptFunctionParam funcParam) {
        // TREEVIEW_REFRESH iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().treeViewRefresh(iControlId);
            }
        } else {
            funcParam.setErrorMessage("TREEVIEW_REFRESH args");
        }
    }

    // multiSelectView
    public void functionMULTISELECTVIEW_SETID(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_SETID iControlId, id
        // args
        // 0 iControlId
        // 1 id

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String id = (String) funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().multiSelectViewSetId(iControlId, id);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_SETID args");
        }
    }

    public void functionMULTISELECTVIEW_SAVE_DATA(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_SAVE_DATA iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().multiSelectViewSaveData(iControlId);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_SAVE_DATA args");
        }
    }

    public void functionMULTISELECTVIEW_REFRESH(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_REFRESH iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 1) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().multiSelectViewRefresh(iControlId);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_REFRESH args");
        }
    }

    public void functionMULTISELECTVIEW_FILL_FROMSQL(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_FILL_FROMSQL iControlId, fillSql
        // args
        // 0 iControlId
        // 1 fillSql

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // The SQL text is passed to the player unchanged. Nothing is checked or escaped here.
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String fillSql = (String) funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().multiSelectViewFillFromSql(iControlId,
                        fillSql);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_FILL_FROMSQL args");
        }
    }

    public void functionMULTISELECTVIEW_FILL_FROMTEXT(SwingScriptFunctionParam funcParam) {
        // MULTISELECTVIEW_FILL_FROMTEXT iControlId, txt
        // args
        // 0 iControlId
        // 1 txt

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String txt = (String) funcParam.getArgFunction().get(1);
                funcParam.getStudioPlayer().multiSelectViewFillFromText(
                        iControlId, txt);
            }
        } else {
            funcParam.setErrorMessage("MULTISELECTVIEW_FILL_FROMTEXT args");
        }
    }

    // custom functions
    // video
    public void functionVIDEOPLAYER_PLAY(SwingScriptFunctionParam funcParam) {
        // VIDEOPLAYER_PLAY iControlId, ..., videoHttp
        // args
        // 0 iControlId
        // 1 not used here
        // 2 videoHttp

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // The count must be exactly three even though argument 1 is never read. Dropping it would
        // move videoHttp to index 1 and fail this check.
        if (funcParam.getArgFunction().size() == 3) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String videoHttp = (String) funcParam.getArgFunction().get(2);
                // There is no else branch, so without a studio player the return value stays
                // unset. The web browser functions report "0" in that case.
                funcParam.setReturnValue(funcParam.getStudioPlayer()
                        .videoPlayerPlay(iControlId, videoHttp) ? "1" : "0");
            }
        } else {
            funcParam.setErrorMessage("VIDEOPLAYER_PLAY args");
        }
    }

    // WebBrowser
    public void functionWEBBROWSER_SETCONTENTFROMURL(SwingScriptFunctionParam funcParam) {
        // WEBBROWSER_SETCONTENTFROMURL iControlId url
        // args
        // 0 iControlId
        // 1 url

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                // The URL goes to the player as given. A false outcome and a missing player both
                // give the script the same false result.
                String urlFile = (String) funcParam.getArgFunction().get(1);
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().webBrowserSetContentFromURL(iControlId,
                                urlFile)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam
                    .setErrorMessage("WEBBROWSER_SETCONTENTFROMURL args");
        }
    }

    public void functionWEBBROWSER_SETCONTENTFROMFILE(SwingScriptFunctionParam funcParam) {
        // WEBBROWSER_SETCONTENTFROMFILE iControlId fileName [isData]
        // args
        // 0 iControlId
        // 1 fileName
        // 2 isData

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Accepts two or three arguments; only the third is optional.
        if ((funcParam.getArgFunction().size() == 2)
                || (funcParam.getArgFunction().size() == 3)) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String fileName = (String) funcParam.getArgFunction().get(1);
                // isData stays false when the optional third argument is omitted.
                boolean isData = false;
                if (funcParam.getArgFunction().size() == 3) {
                    isData = SwingConvert
                            .stringToBoolean((String) (funcParam.getArgFunction()
                                    .get(2)));
                }
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().webBrowserSetContentFromFile(
                                iControlId, fileName, isData)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam
                    .setErrorMessage("WEBBROWSER_SETCONTENTFROMFILE args");
        }
    }

    public void functionWEBBROWSER_SETHTMLCONTENT(SwingScriptFunctionParam funcParam) {
        // WEBBROWSER_SETHTMLCONTENT iControlId htmlContent
        // args
        // 0 iControlId
        // 1 htmlContent

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);
        // Needs exactly two arguments; the HTML content is passed on unchanged.
        if (funcParam.getArgFunction().size() == 2) {
            // execution
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                String htmlContent = (String) funcParam.getArgFunction().get(1);
                funcParam.setReturnValue(SwingConvert.booleanToString(funcParam
                        .getStudioPlayer().webBrowserSetContentFromHTML(
                                iControlId, htmlContent)));
            } else {
                funcParam.setReturnValue("0");
            }
        } else {
            funcParam.setErrorMessage("WEBBROWSER_SETHTMLCONTENT args");
        }
    }

    // unisearch
    public void functionSHELL_UNISEARCH_MULTISEARCH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_MULTISEARCH [viewKey:..]
        // args
        // no args

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 0) {
            // getShellSubView() is dereferenced without a null check, so this function needs a
            // shell sub view to be present. It never uses a studio player.
            if (funcParam.getShellSubView().getUniSearchView() == null) {
                // search not ready yet: run it once the view is initialised
                funcParam.getShellSubView()
                        .setUniSearchDoMultiSearchOnInit(true);
            } else {
                // Runs the search right away only when the uni search view already exists.
                // Otherwise the flag set above defers the search to init, so a call made too early
                // is not dropped.
                appliData.getShell().uniSearchMultiCriteriaSearch(
                        funcParam.getShellSubView());

            }
        } else {
            funcParam.setErrorMessage("SHELL_UNISEARCH_MULTISEARCH args");
        }
    }

    public void functionUNISEARCH_MULTISEARCH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_MULTISEARCH iControlId [viewKey:..]
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly one argument. This form acts on a control through the studio player,
        // unlike the SHELL_ form above.
        if (funcParam.getArgFunction().size() == 1) {
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().uniSearchMultiCriteriaSearch(
                        iControlId);
            }
        } else {
            funcParam.setErrorMessage("UNISEARCH_MULTISEARCH args");
        }
    }

    public void functionSHELL_UNISEARCH_SIMPLESEARCH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_SIMPLESEARCH [viewKey:..]
        // args
        // no args

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // The SHELL_ forms take no control id. They act on the current shell sub view through
        // appliData's shell, and never consult the studio player.
        if (funcParam.getArgFunction().size() == 0) {
            appliData.getShell().uniSearchSimpleSearch(
                    funcParam.getShellSubView());
        } else {
            funcParam.setErrorMessage("SHELL_UNISEARCH_SIMPLESEARCH args");
        }
    }

    public void functionUNISEARCH_SIMPLESEARCH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_SIMPLESEARCH iControlId [viewKey:..]
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly one argument. Without a studio player the search is skipped silently.
        if (funcParam.getArgFunction().size() == 1) {
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().uniSearchSimpleSearch(iControlId);
            }
        } else {
            funcParam.setErrorMessage("UNISEARCH_SIMPLESEARCH args");
        }
    }

    public void functionSHELL_UNISEARCH_REFRESH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_REFRESH [viewKey:..] [doesGoNextPage:0/1]
        // args
        // 0 doesGoNextPage

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Zero or one argument is accepted. With zero, goNxtPage stays false and the refresh stays
        // on the current page.
        if ((funcParam.getArgFunction().size() != 0)
                && (funcParam.getArgFunction().size() != 1)) {
            funcParam.setErrorMessage("SHELL_UNISEARCH_REFRESH args");
        } else {
            boolean goNxtPage = false;
            if (funcParam.getArgFunction().size() == 1)
                goNxtPage = ((String) funcParam.getArgFunction().get(0)).contentEquals("1");
            appliData.getShell().uniSearchRefresh(
                    funcParam.getShellSubView(), goNxtPage);
        }
    }

    public void functionNODE_BACKGROUND_THEMEIMAGE(SwingScriptFunctionParam funcParam) {
        // NODE_BACKGROUND_THEMEIMAGE "IMAGE_NAME"
        // args
        // 0 image name

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Works on the shell sub view directly, with no studio player check. The image name is
        // passed on as given.
        if ((funcParam.getArgFunction().size() == 1)) {
            String imageName = (String) funcParam.getArgFunction().get(0);
            funcParam.getShellSubView().changeBackgroundImageWithCodeImage(
                    imageName);
        } else {
            funcParam.setErrorMessage("NODE_BACKGROUND_THEMEIMAGE args");
        }
    }

    public void functionUNISEARCH_REFRESH(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_REFRESH iControlId doesGoNextPage
        // args
        // 0 iControlId
        // 1 doesGoNextPage

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // One or two arguments are accepted. The second is optional, and without it goNxtPage
        // stays false.
        if ((funcParam.getArgFunction().size() != 1)
                && (funcParam.getArgFunction().size() != 2)) {
            funcParam.setErrorMessage("UNISEARCH_REFRESH args");
        } else {
            boolean goNxtPage = false;
            // The flag is converted before the player check, so the second argument is parsed even
            // when there is no studio player and nothing gets refreshed.
            if (funcParam.getArgFunction().size() == 2)
                goNxtPage = SwingConvert.stringToBoolean((String) (funcParam.getArgFunction().get(1)));
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer()
                        .uniSearchRefresh(iControlId, goNxtPage);
            }
        }
    }

    /**
     * Takes no arguments and, like the other SHELL_ forms, clears results on the current shell sub
     * view.
     */
    public void functionSHELL_UNISEARCH_CLEARRESULT(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_CLEARRESULT [viewKey:..]
        // args
        // no args

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        if (funcParam.getArgFunction().size() == 0) {
            appliData.getShell().uniSearchClearResult(
                    funcParam.getShellSubView());
        } else {
            funcParam.setErrorMessage("SHELL_UNISEARCH_CLEARRESULT args");
        }
    }

    public void functionUNISEARCH_CLEARRESULT(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_CLEARRESULT iControlId
        // args
        // 0 iControlId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs exactly one argument, the control id. Without a studio player nothing is cleared
        // and no error is set.
        if (funcParam.getArgFunction().size() == 1) {
            if (funcParam.getStudioPlayer() != null) {
                String iControlId = (String) funcParam.getArgFunction().get(0);
                funcParam.getStudioPlayer().uniSearchClearResult(iControlId);
            }
        } else {
            funcParam.setErrorMessage("UNISEARCH_CLEARRESULT args");
        }
    }

    public void functionSHELL_UNISEARCH_UPDATEROW(SwingScriptFunctionParam funcParam) {
        // UNISEARCH_UPDATEROW operationClass operationId [viewKey:..]
        // args
        // 0 operationClass
        // 1 operationId

        // parameters
        funcParam.setReturnType(SwingScriptKeywords.NONE);
        // Needs both the operation class and the operation id. Both are passed to the shell as
        // strings, along with the current shell sub view.
        if (funcParam.getArgFunction().size() == 2) {
            String operationClass = (String) funcParam.getArgFunction().get(0);
            String operationId = (String) funcParam.getArgFunction().get(1);
            appliData.getShell().uniSearchUpdateRow(
                    funcParam.getShellSubView(), operationClass, operationId);
        } else {
            funcParam.setErrorMessage("SHELL_UNISEARCH_UPDATEROW args");
        }
    }

}
