package oblaVex.swingScript;

import android.graphics.Point;
import android.graphics.PointF;
import com.elratix.swingmobileengine.SwingMobileApplication;
import java.util.ArrayList;
import telroRo.SwingControlEditionListener;
import telroRo.swingLayers.classes.SwingLayersMagnetPosition;
import telroRo.swingLayers.forms.SwingLayerAnimation;
import telroRo.swingMapV4.classes.SwingMapLocation;
import telroRo.swingMapV4.classes.SwingMapsRoute;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Runs named script functions against the studio player. Each handler sets the return type first,
 * so it is set even when the argument check then fails, and afterwards leaves either a return
 * value or an error message on the param.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener,SwingControlEditionListener,SwingScriptThreadListener,SwingBarcodeScannerManagerListener, SwingShellIntentEventListener, SwingAudioRecordDialogListener
{
    /************************************************************************************************************
     ** FIELDS
     ************************************************************************************************************/
    private SwingDebug debug;
    /**
     * Needed both to run work on the UI thread and to supply the activity when errors are logged.
     */
    private SwingAppliData appliData;

        /**
         * Arguments are control name, layer code and alpha. The alpha text is converted to float
         * before the UI hop, so only final values are captured by the listener.
         */
        public void functionLAYERS_SETLAYERALPHA(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 3) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String layerCode = param.getArgFunction().get(1);
                    final float alpha = SwingConvert.stringToFloat(param.getArgFunction().get(2));

                    // The layer change runs on the UI thread, and the script thread is blocked
                    // until it ends. The return value is therefore already set when this method
                    // returns. If the player throws, the error is logged at ERROR level and no
                    // return value is set.
                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            try {
                                param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersSetLayerAlpha(controlName, layerCode, alpha)));

                            } catch(Exception exp) {

                                debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERALPHA",
                                        SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                exp.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    // Without a studio player nothing is changed. The script gets "0" here rather
                    // than an error message, which is kept only for a wrong argument count.
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SETLAYERALPHA args");
            }
        }


        /**
         * Arguments are control name, layer code and blur amount. It runs on the UI thread and
         * waits, like the alpha setter.
         */
        public void functionLAYERS_SETLAYERBLUR(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 3) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String layerCode = param.getArgFunction().get(1);
                    final float blur = SwingConvert.stringToFloat(param.getArgFunction().get(2));

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                    try
                    {
                        param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersSetLayerBlur(controlName, layerCode, blur)));

                    } catch(Exception exp) {

                        debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERBLUR",
                                SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                        exp.printStackTrace();
                    }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SETLAYERBLUR args");
            }

        }


        /**
         * The two integer arguments are packed into an android.graphics.Point before the UI hop.
         * The player gets one position object, not separate x and y values.
         */
        public void functionLAYERS_SETLAYERPOSITION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 4) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String layerCode = param.getArgFunction().get(1);
                    final int positionX = SwingConvert.stringToInteger(param.getArgFunction().get(2));
                    final int positionY = SwingConvert.stringToInteger(param.getArgFunction().get(3));

                    final Point position=new Point(positionX,positionY);

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            try
                            {
                                param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersSetLayerPosition(controlName, layerCode, position)));

                            } catch(Exception exp) {

                                debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERPOSITION",
                                        SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                exp.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SETLAYERPOSITION args");
            }

        }


        /**
         * Width and height are passed as separate ints. It runs on the UI thread and waits, like
         * the other layer setters.
         */
        public void functionLAYERS_SETLAYERSIZE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 4) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String layerCode = param.getArgFunction().get(1);
                    final int width = SwingConvert.stringToInteger(param.getArgFunction().get(2));
                    final int height = SwingConvert.stringToInteger(param.getArgFunction().get(3));

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            try
                            {
                                param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersSetLayerSize(controlName, layerCode, width, height)));

                            } catch(Exception exp) {

                                debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERSIZE",
                                        SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                exp.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SETLAYERSIZE args");
            }

        }


        /**
         * Argument order is control name, then animation code, then layer code. Steps are added to
         * this code later by LAYERS_ADDANIMATIONSTEP.
         */
        public void functionLAYERS_CREATEANIMATION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 3) {

                if(param.getStudioPlayer() != null)
                {
                    final String controlName = param.getArgFunction().get(0);
                    final String code = param.getArgFunction().get(1);
                    final String layerCode = param.getArgFunction().get(2);

                    new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
                        @Override
                        public void onRunOnUIThread() {
                            try
                            {
                                param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersCreateAnimation(controlName, code, layerCode)));

                            } catch(Exception exp) {

                                debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_CREATEANIMATION",
                                        SwingDebug.getExceptionShortMsg(exp), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
                                exp.printStackTrace();
                            }
                        }
                    }).startOnUiAndWait(); // Start the runnable on UI and wait for end
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_CREATEANIMATION args");
            }

        }


        /**
         * Unlike the setters above, this calls the player directly on the calling thread with no
         * try/catch. Any exception from the player reaches the caller.
         */
        public void functionLAYERS_ADDANIMATIONSTEP(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 6) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);
                    String animationCode = param.getArgFunction().get(1);
                    // The action code is parsed from its text form. Argument 4 is read as a double
                    // and argument 5 is passed through as raw text.
                    SwingLayerAnimation.SwingLayersActionCode actionCode = SwingConvert.stringToLayersActionCode(param.getArgFunction().get(2));
                    String argument = param.getArgFunction().get(3);
                    double value = SwingConvert.stringToDouble(param.getArgFunction().get(4));
                    String extra = param.getArgFunction().get(5);

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersAddAnimationStep(controlName, animationCode, actionCode, argument, value,extra)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_ADDANIMATIONSTEP args");
            }

        }


        /**
         * The fourth argument is converted to a boolean and passed as executeBefore. This runs on
         * the calling thread.
         */
        public void functionLAYERS_PLAYANIMATION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 4) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);
                    String animationCode = param.getArgFunction().get(1);
                    String layerCode = param.getArgFunction().get(2);

                    boolean executeBefore = SwingConvert.stringToBoolean(param.getArgFunction().get(3));

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersPlayAnimation(controlName, animationCode, layerCode, executeBefore)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_PLAYANIMATION args");
            }
        }


        public void functionLAYERS_SCROLLTOLAYER(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 2) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);
                    String layerCode = param.getArgFunction().get(1);

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersScrollToLayer(controlName, layerCode)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SCROLLTOLAYER args");
            }
        }


        /**
         * x and y are floats wrapped in a PointF. The fourth argument chooses animated or
         * immediate scrolling.
         */
        public void functionLAYERS_SCROLLTOPOSITION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 4) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);

                    float x = SwingConvert.stringToFloat(param.getArgFunction().get(1));
                    float y = SwingConvert.stringToFloat(param.getArgFunction().get(2));

                    boolean animated = SwingConvert.stringToBoolean(param.getArgFunction().get(3));

                    PointF pointF = new PointF(x, y);

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersScrollToPosition(controlName, pointF, animated)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_SCROLLTOPOSITION args");
            }
        }


        public void functionLAYERS_ADDMAGNETPOSITION(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 5) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);

                    // Only "x", in any case, selects the X axis. Any other text, for example "z",
                    // selects Y.
                    SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis axis = "x".equals(param.getArgFunction().get(1).toLowerCase()) ? SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis.X:SwingLayersMagnetPosition.SwingLayersMagnetPositionAxis.Y;
                    // Only the exact text "<" gives LowerThan. Anything else, including "<=",
                    // gives GreaterThan.
                    SwingLayersMagnetPosition.SwingLayersMagnetPositionComparison comparison = "<".equals(param.getArgFunction().get(2)) ? SwingLayersMagnetPosition.SwingLayersMagnetPositionComparison.LowerThan:SwingLayersMagnetPosition.SwingLayersMagnetPositionComparison.GreaterThan;
                    float min = SwingConvert.stringToFloat(param.getArgFunction().get(3));
                    float max = SwingConvert.stringToFloat(param.getArgFunction().get(4));

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersAddMagnetPosition(controlName, axis, comparison, min, max)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_ADDMAGNETPOSITION args");
            }

        }

        public void functionLAYERS_CLEARMAGNETPOSITIONS(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            if(param.getArgFunction().size() == 1) {

                if(param.getStudioPlayer() != null)
                {
                    String controlName = param.getArgFunction().get(0);

                    param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().layersClearMagnetPositions(controlName)));
                }
                else
                {
                    param.setReturnValue("0");
                }
            }
            else
            {
                param.setErrorMessage("LAYERS_CLEARMAGNETPOSITIONS args");
            }
        }



    //region Map

        public void functionMAPS_CENTER(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);

            // The V4 variant takes no zoom argument, so the accepted argument counts differ
            // between the two paths.
            if(SwingMobileApplication.swingV4==true){

                functionMAPS_CENTER_V4(param);

            }else {

                // In the legacy form the zoom is always the last argument. With 2 args only the
                // zoom is set, with 3 an address plus zoom, and with 4 latitude, longitude and
                // zoom.
                if (param.getArgFunction().size() >= 2 && param.getArgFunction().size() <= 4) {
                    // A missing studio player is silently ignored. No return value and no error
                    // message are set.
                    if (param.getStudioPlayer() != null) {
                        String mapName = param.getArgFunction().get(0);
                        SwingMapLocation location = new SwingMapLocation();

                        // The last argument is always the zoom level
                        location.setZoomLevel(SwingConvert.stringToInteger(param.getArgFunction().get(param.getArgFunction().size() - 1)));

                        if (param.getArgFunction().size() == 3) {
                            location.setAddress(param.getArgFunction().get(1));
                        } else if (param.getArgFunction().size() == 4) {
                            location.setLatitude(SwingConvert.stringToFloat(param.getArgFunction().get(1)));
                            location.setLongitude(SwingConvert.stringToFloat(param.getArgFunction().get(2)));
                        }

                        param.getStudioPlayer().mapCenterMap(mapName, location);

                    }
                } else {
                    param.setErrorMessage("MAPS_CENTER args");
                }
            }
        }

        /**
         * Private, and reached only from MAPS_CENTER, which has already set the return type. With
         * 1 arg only the map name is given and the location stays empty. With 2 args an address is
         * added, and with 3 args latitude and longitude.
         */
        private void functionMAPS_CENTER_V4(SwingScriptFunctionParam param)
        {
            if(param.getArgFunction().size() > 0 && param.getArgFunction().size()<=3){

                if(param.getStudioPlayer()!=null) {

                    String mapName = param.getArgFunction().get(0);
                    SwingMapLocation location = new SwingMapLocation();

                    if(param.getArgFunction().size()==2){

                        location.setAddress(param.getArgFunction().get(1));

                    }else  if(param.getArgFunction().size()==3){

                        location.setLatitude(SwingConvert.stringToFloat(param.getArgFunction().get(1)));
                        location.setLongitude(SwingConvert.stringToFloat(param.getArgFunction().get(2)));
                    }

                    param.getStudioPlayer().mapCenterMap(mapName, location);
                }

            }else{

                param.setErrorMessage("MAPS_CENTER V4 args");
            }
        }

        public void functionMAPS_CALCULATEROUTE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);

            // Init
            ArrayList<String> args = param.getArgFunction();

            // If size == 5 then the destination address is passed to args
            // If size == 6 then origin and destination addresses, or destination coords, are passed to args
            // If size == 7 then origin coords + destination address, or origin address + destination coords, are passed to args
            // If size == 8 then full args are passed to args
            if(args.size() >= 5 && args.size() <= 8)
            {
                // The last two arguments are always the avoid-highways and avoid-toll flags.
                // Location data therefore sits between index 2 and size-3. A flag counts as true
                // when it parses to any nonzero number, so "0.5" is true and "0" is false.
                if(param.getStudioPlayer() != null)
                {
                    /*** MapName ***/
                    String mapName = args.get(0);
                    /*** RouteName ***/
                    String routeName = args.get(1);
                    // Both locations start empty. In the 5-arg case and the 6-arg coordinate case
                    // only the destination is filled, and the origin is passed on unset.
                    SwingMapLocation origin = new SwingMapLocation();
                    SwingMapLocation destination = new SwingMapLocation();

                    if(args.size() == 5)        /*** Destination address only ***/
                    {
                        destination.setAddress(args.get(2));
                    }
                    else if(args.size() == 8)   /*** All following parameters are passed ***/
                    {
                        /*** Origin Coords ***/
                        origin.setLatitude(SwingConvert.stringToFloat(args.get(2)));
                        origin.setLongitude(SwingConvert.stringToFloat(args.get(3)));
                        /*** Destination Coords ***/
                        destination.setLatitude(SwingConvert.stringToFloat(args.get(4)));
                        destination.setLongitude(SwingConvert.stringToFloat(args.get(5)));
                    }
                    else if(args.size() == 6)   /*** Origin address + destination address OR destination coords ***/
                    {
                        // Example: ["map","r","48.85","2.35","1","0"] gives destination
                        // 48.85/2.35, avoid highways true and avoid toll false.
                        float lat1 = SwingConvert.stringToFloat(args.get(2));
                        float lng1 = SwingConvert.stringToFloat(args.get(3));

                        // Two values that both parse to 0 are taken as addresses. A destination at
                        // exactly 0,0 therefore becomes origin address "0" and destination address
                        // "0".
                        if(lat1 == 0 && lng1 == 0)  /*** Destination address + origin address ***/
                        {
                            // Argument 2 is the origin and argument 3 is the destination in this
                            // branch.
                            origin.setAddress(args.get(2));
                            destination.setAddress(args.get(3));
                        }
                        else  /*** Destination coords ***/
                        {
                            destination.setLatitude(lat1);
                            destination.setLongitude(lng1);
                        }
                    }
                    else if(args.size() == 7)   /*** Can be an address OR coordinates ***/
                    {
                        String addrString = args.get(2);
                        // Only argument 2 is tested. Text such as "-12.5" counts as coordinates,
                        // while "1e3" or "+2" fails the pattern and is treated as an address.
                        if(addrString.length() > 0 && addrString.matches("-?[0-9\\.]+"))  /*** Coordinates ***/
                        {
                            /*** Origin Coords ***/
                            origin.setLatitude(SwingConvert.stringToFloat(args.get(2)));
                            // Example: ["map","r","48.85","2.35","Lyon","0","1"] gives origin
                            // 48.85/2.35 and destination address "Lyon".
                            origin.setLongitude(SwingConvert.stringToFloat(args.get(3)));
                            /*** Destination Address ***/
                            destination.setAddress(args.get(4));
                        }
                        else    /*** Origin address + destination coords ***/
                        {
                            // Example: ["map","r","Paris","45.76","4.83","0","1"] gives origin
                            // address "Paris" and destination 45.76/4.83.
                            origin.setAddress(args.get(2));
                            destination.setLatitude(SwingConvert.stringToFloat(args.get(3)));
                            destination.setLongitude(SwingConvert.stringToFloat(args.get(4)));
                        }
                    }

                    /*** Avoid highways ***/
                    boolean avoidHighways = SwingConvert.stringToFloat(args.get(args.size() - 2)) != 0.0f;
                    /*** Avoid toll ***/
                    boolean avoidToll = SwingConvert.stringToFloat(args.get(args.size() - 1)) != 0.0f;

                    /*** Build Route Object ***/
                    SwingMapsRoute route = new SwingMapsRoute(routeName, origin, destination, avoidHighways, avoidToll);

                    // Nothing is returned to the script, and an unavailable studio player leaves
                    // no error message.
                    param.getStudioPlayer().mapsCalculateRoute(mapName, route);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_CALCULATEROUTE args");
            }
        }

        /**
         * The route name is optional. When it is omitted, null is passed to mapsClearRoute.
         */
        public void functionMAPS_CLEARROUTE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);

            // Init
            ArrayList<String> args = param.getArgFunction();

            if(args.size() == 1 || args.size() == 2)
            {
                if(param.getStudioPlayer() != null)
                {
                    String mapName = param.getArgFunction().get(0);
                    String routeName = (param.getArgFunction().size() == 2) ? param.getArgFunction().get(1) : null;

                    param.getStudioPlayer().mapsClearRoute(mapName, routeName);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_CLEARROUTE args");
            }
        }

        /**
         * Unlike hide and refresh, showing requires the serie name. One argument is rejected as an
         * error.
         */
        public void functionMAPS_SHOWSERIE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);
            if(param.getArgFunction().size() == 2) {

                if(param.getStudioPlayer() != null)
                {
                    String mapName = param.getArgFunction().get(0);
                    String serieName = param.getArgFunction().get(1);

                    param.getStudioPlayer().mapsShowSerie(mapName, serieName);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_SHOWSERIE args");
            }
        }

        /**
         * With only the map name, null is passed as the serie name to mapsHideSerie.
         */
        public void functionMAPS_HIDESERIE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);

            if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 2) {

                if(param.getStudioPlayer() != null)
                {
                    String mapName = param.getArgFunction().get(0);
                    String serieName = param.getArgFunction().size() == 2 ? param.getArgFunction().get(1) : null;

                    param.getStudioPlayer().mapsHideSerie(mapName, serieName);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_HIDESERIE args");
            }
        }

        /**
         * With only the map name, null is passed as the serie name to mapsRefreshSerie.
         */
        public void functionMAPS_REFRESHSERIE(SwingScriptFunctionParam param)
        {
            param.setReturnType(SwingScriptKeywords.NONE);

            if(param.getArgFunction().size() >= 1 && param.getArgFunction().size() <= 2) {

                if(param.getStudioPlayer() != null)
                {
                    String mapName = param.getArgFunction().get(0);
                    String serieName = param.getArgFunction().size() == 2 ? param.getArgFunction().get(1) : null;

                    param.getStudioPlayer().mapsRefreshSerie(mapName, serieName);
                }
            }
            else
            {
                param.setErrorMessage("MAPS_REFRESHSERIE args");
            }
        }

    //endregion

}
