package oblaVex.swingScript;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;
import org.threeten.bp.LocalTime;
import telroRo.SwingControlEditionListener;
import swingMain.classes.SwingAppliData;
import oblaVex.swingBarcodeScannerManager.SwingBarcodeScannerManagerListener;
import oblaVex.swingDebug.SwingDebug;
import oblaVex.swingDebug.SwingDebugLogLevel;
import oblaVex.swingShell.forms.swingShellMainView.SwingShellIntentEventListener;
import oblaVex.swingShell.swingShellScriptManager.SwingScriptThreadListener;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerIControlVisible;
import oblaVex.swingStudioPlayer.swingStudioPlayerIObj.SwingStudioPlayerPopoverListener;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.ui.message.SwingAudioRecordDialogListener;

/**
 * Runs the built-in script functions that act on the form player. Each function... method sets its
 * return type, checks the argument count, and sets an error message naming the function when the
 * count is wrong. When there is no studio player, the call does nothing; some functions then
 * return "0" or "" and others set no value.
 */
public class SwingScriptFunctionProcessor implements SwingStudioPlayerPopoverListener,
													 SwingControlEditionListener,  
													 SwingScriptThreadListener, SwingBarcodeScannerManagerListener,
													 SwingShellIntentEventListener, SwingAudioRecordDialogListener {

	/**
	 * Passed to the UI-thread runner and used to reach the activity when errors are logged.
	 */
	private SwingAppliData appliData;
	/**
	 * Receives the errors caught while script calls run on the UI thread.
	 */
	private SwingDebug debug;

	/**
	 * TABPAGE_VISIBLE(controlName [, visible]) takes 1 or 2 arguments.
	 */
	public void functionTABPAGE_VISIBLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						 //Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()!=1 && param.getArgFunction().size()!=2 )
			param.setErrorMessage("TABPAGE_VISIBLE args");
		else {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				// One argument queries the tab page's visibility and returns "1" or "0"; a second
				// argument sets it instead.
				if( param.getArgFunction().size()==1 )	{	//Teste visible
					if( param.getStudioPlayer().tabPageVisible(controlName) ) 
						param.setReturnValue("1");
					else 
						param.setReturnValue("0");
				} else { //Met visible
					boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(1)); 
					final SwingStudioPlayerIControlVisible iParams = new SwingStudioPlayerIControlVisible();
					iParams.setControlName(controlName);
					iParams.setVisible(visible);
					// The visibility change must run on the UI thread; startOnUiAndWait blocks the
					// script thread until it is done, so later script lines see the tab in its new
					// state. Exceptions are logged and swallowed, and this branch sets no return
					// value.
					new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
								public void onRunOnUIThread() {
									try {
										param.getStudioPlayer().tabPageVisible(iParams);
									} catch (Exception e) {
										debug.addDebug("Script", "ScriptFunctionProcessor", "TABPAGE_VISIBLE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
										e.printStackTrace();
									}
								}
							}).startOnUiAndWait();
				}
			}
		}
	}
	
	/**
	 * SET_FORMUPDATED(flag) sets the form's updated flag from any text stringToBoolean accepts; it
	 * returns nothing.
	 */
	public void functionSET_FORMUPDATED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				boolean updated = SwingConvert.stringToBoolean(param.getArgFunction().get(0));
				param.getStudioPlayer().setFormUpdated(updated);
			}
		} else param.setErrorMessage("SET_FORMUPDATED args");
	}
	
	public void functionFORM_ISINIT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()<=1 ) {
			if( param.getStudioPlayer()!=null ) {
				// With no argument this returns the form's init state as "1"/"0"; with one
				// argument it sets that state and returns nothing.
				if( param.getArgFunction().size()==0 ) {
					if( param.getStudioPlayer().formIsInit() ) param.setReturnValue("1");
					else param.setReturnValue("0");
				} else {
					boolean init = SwingConvert.stringToBoolean(param.getArgFunction().get(0));
					param.getStudioPlayer().formIsInit(init);
				}
			}
		} else param.setErrorMessage("FORM_ISINIT args");
	}
	
	public void functionFORM_SAVE_DATA(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		// Accepts 0, 2 or 3 arguments. A single argument is rejected, because the required-field
		// flag and its behaviour code are always given as a pair.
		if( param.getArgFunction().size()==0 || param.getArgFunction().size()==2 || param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				// Defaults used when no arguments are given: check required fields, behaviour code
				// 1, and show the debug message on exception.
				boolean checkRequiredField = true;
				int requiredFiedlsBehavior = 1;
				boolean showDebugMsgOnExcept = true;
				if( param.getArgFunction().size()>=2 ) {
					checkRequiredField = SwingConvert.stringToBoolean(param.getArgFunction().get(0));
					requiredFiedlsBehavior = SwingConvert.stringToInteger(param.getArgFunction().get(1));
				}
				// The optional third argument controls only whether a debug message is shown when
				// saving throws.
				if( param.getArgFunction().size()==3 ) showDebugMsgOnExcept = SwingConvert.stringToBoolean(param.getArgFunction().get(2));
				if( param.getStudioPlayer().formSaveDataWithRequiredFieldTest(showDebugMsgOnExcept, checkRequiredField, requiredFiedlsBehavior) )	param.setReturnValue("1");
				else param.setReturnValue("0");
			}
		} else param.setErrorMessage("FORM_SAVE_DATA args");
	}
	
	/**
	 * FORM_CHECK_REQUIREDFIELDS() takes no arguments and returns "1" when the required fields pass
	 * the check.
	 */
	public void functionFORM_CHECK_REQUIREDFIELDS(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==0 ) {
			if( param.getStudioPlayer()!=null ) {
				if( param.getStudioPlayer().formCheckRequiredField() ) param.setReturnValue("1");
				else param.setReturnValue("0");
			}
		} else param.setErrorMessage("FORM_CHECK_REQUIREDFIELDS args");
	}
	
	public void functionCONTROL_SET_REQUIRED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				// Only the exact text "1" means required; unlike stringToBoolean used elsewhere in
				// this class, any other value, such as "true", turns the flag off.
				boolean required = param.getArgFunction().get(1).contentEquals("1");
				param.getStudioPlayer().controlSetRequired(controlName, required);
			}
		} else param.setErrorMessage("CONTROL_SET_REQUIRED args");
	}
	
	public void functionLABEL_SHOWREQUIRED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				// As in CONTROL_SET_REQUIRED, only the exact text "1" shows the required marker.
				boolean showRequiredDisplay = param.getArgFunction().get(1).contentEquals("1");
				param.getStudioPlayer().labelShowRequired(controlName, showRequiredDisplay);
			}
		} else param.setErrorMessage("LABEL_SHOWREQUIRED args");
	}
	
	public void functionLABEL_SETDESCRIPTION(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String description = param.getArgFunction().get(1);
				param.getStudioPlayer().labelSetDescription(controlName, description);
			}
		} else param.setErrorMessage("LABEL_SETDESCRIPTION args");
	}
	
	public void functionCALENDAR_REFRESH(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				param.getStudioPlayer().calendarRefresh(controlName);
			}
		} else param.setErrorMessage("CALENDAR_REFRESH args");
	}
	
	public void functionCALENDAR_REFRESHTAB(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String fixedTabName = param.getArgFunction().get(1);
				param.getStudioPlayer().calendarRefreshTab(controlName, fixedTabName);
			}
		} else param.setErrorMessage("CALENDAR_REFRESHTAB args");
	}
	
	/**
	 * CALENDAR_SELECTDATE(controlName, date) returns "1"/"0" for the selection, or "0" without a
	 * studio player.
	 */
	public void functionCALENDAR_SELECTDATE(final SwingScriptFunctionParam fParam) {
		fParam.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( fParam.getArgFunction().size()==2 ) {
			if( fParam.getStudioPlayer()!=null ) {
				final String fControlName = fParam.getArgFunction().get(0);
				String dateText = fParam.getArgFunction().get(1);
				final LocalDateTime fDate;
				// A 10-character argument is read as a bare ISO date (yyyy-MM-dd) at midnight;
				// anything longer has its space turned into 'T', so "yyyy-MM-dd HH:mm" parses as
				// an ISO date-time. A text that fails to parse throws out of this method, because
				// the try below covers only the UI call.
				if( dateText.length()==10 ) fDate = LocalDateTime.of(LocalDate.parse(dateText), LocalTime.MIDNIGHT);
				else fDate = LocalDateTime.parse(dateText.replace(" ", "T"));
				if( fDate!=null ) {
					// Errors raised while selecting the date on the UI thread are logged and
					// reported as an argument error, so the script sees an error message rather
					// than a return value.
					try {
						new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
									@Override public void onRunOnUIThread() {
										fParam.setReturnValue( SwingConvert.booleanToString( fParam.getStudioPlayer().calendarSelectDate(fControlName, fDate) ) );
									}
								}).startOnUiAndWait();
					} catch (Exception e) {
						debug.addDebug("Script", "ScriptFunctionProcessor", "CALENDAR_SELECTDATE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
						fParam.setErrorMessage("CALENDAR_SELECTDATE args");
					}
				}
			} else fParam.setReturnValue("0");
		} else fParam.setErrorMessage("CALENDAR_SELECTDATE args");
	}
	
	/**
	 * CALENDAR_SELECTEDDATE(controlName) returns the selected date as text, or "" without a studio
	 * player.
	 */
	public void functionCALENDAR_SELECTEDDATE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				param.setReturnValue(SwingConvert.localDateTimeToString(param.getStudioPlayer().calendarSelectedDate(controlName)));
			} else param.setReturnValue("");
		} else param.setErrorMessage("CALENDAR_SELECTEDDATE args");
	}
	
	public void functionCALENDAR_SELECTTAB(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {					
				String controlName = param.getArgFunction().get(0);
				String fixedTabName = param.getArgFunction().get(1);
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().calendarSelectTab(controlName, fixedTabName) )); 
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_SELECTTAB args");
	}
	
	public void functionCALENDAR_SELECTEDTAB(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				param.setReturnValue( param.getStudioPlayer().calendarSelectedTab(controlName) );
			} else param.setReturnValue("");
		} else param.setErrorMessage("CALENDAR_SELECTEDTAB args");
	}
	
	public void functionCALENDAR_SELECTEVENT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		// The third argument, the event key, is optional; it is passed as null when absent.
		if( param.getArgFunction().size()==2 || param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String eventName = param.getArgFunction().get(1);
				String eventKey = null;
				if( param.getArgFunction().size()==3 ) eventKey = param.getArgFunction().get(2);
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().calendarSelectEvent(controlName, eventName, eventKey) ));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_SELECTEVENT args");
	}
	
	public void functionCALENDAR_SELECTEDEVENT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 || param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String eventKey = null;
				// The optional second argument is the event key; it is null when absent.
				if( param.getArgFunction().size()==2 ) eventKey = param.getArgFunction().get(1);
				param.setReturnValue(param.getStudioPlayer().calendarSelectedEvent(controlName, eventKey));
			} else param.setReturnValue("");
		} else param.setErrorMessage("CALENDAR_SELECTEDEVENT args");
	}
	
	public void functionCALENDAR_SCROLLTOHOUR(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				// The hour is converted with stringToInteger before the calendar scrolls to it.
				int hour = SwingConvert.stringToInteger(param.getArgFunction().get(1));
				param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().calendarScrollToHour(controlName, hour)));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_SCROLLTOHOUR args");
	}
	
	public void functionCALENDAR_SETDISPLAYMODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String displayMode = param.getArgFunction().get(1);
				param.setReturnValue(SwingConvert.booleanToString(param.getStudioPlayer().calendarSetDisplayMode(controlName, displayMode)));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_SETDISPLAYMODE args");
	}
	
	public void functionCALENDAR_GETDISPLAYMODE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_STRING);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				param.setReturnValue(param.getStudioPlayer().calendarGetDisplayMode(controlName));
			} else param.setReturnValue("");
		} else param.setErrorMessage("CALENDAR_GETDISPLAYMODE args");
	}
	
	
	public void functionCALENDAR_VISIBLETAB(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.NONE);								//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		// CALENDAR_VISIBLETAB(controlName, fixedTabName, visible) needs exactly 3 arguments; the
		// result is stored as "1"/"0".
		if( param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {				
				String controlName = param.getArgFunction().get(0);
				String fixedTabName = param.getArgFunction().get(1);
				boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(2));
				if( param.getStudioPlayer().calendarVisibleTab(controlName, fixedTabName, visible) ) param.setReturnValue("1"); else param.setReturnValue("0");
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CALENDAR_VISIBLETAB args");
	}
	
	public void functionCHART_SETSQL(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==2 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String sql = param.getArgFunction().get(1);
				// The SQL text is passed to the chart as given; the result is "1" when the chart
				// accepts it.
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().chartSetSqlQuery(controlName, sql) )); 
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CHART_SETSQL args");
	}
	
	public void functionCHART_REFRESH(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==1 ) {
			if( param.getStudioPlayer()!=null ) {
				final String controlName = param.getArgFunction().get(0);
				// The chart refresh runs on the UI thread and the script thread waits, so the
				// returned "1"/"0" reflects the finished refresh. Exceptions are not caught here.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
						@Override
						public void onRunOnUIThread() {
							param.setReturnValue( SwingConvert.booleanToString( param.getStudioPlayer().chartRefreshDataDisplay(controlName) ) );
						}
					} ).startOnUiAndWait();
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CHART_REFRESH args");
	}
	
	public void functionCHART_SHOWSERIE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String serieCode = param.getArgFunction().get(1);
				// The visible flag uses stringToBoolean, not the exact "1" test used for layers.
				boolean visible = SwingConvert.stringToBoolean(param.getArgFunction().get(2));
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().chartShowSerie(controlName, serieCode, visible) ));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CHART_SHOWSERIE args");
	}
	
	public void functionCHART_DRAWTEXT(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		// The x and y positions are passed on as text, not converted here.
		if( param.getArgFunction().size()==4 ) {
			if( param.getStudioPlayer()!=null ) {
				String controlName = param.getArgFunction().get(0);
				String text = param.getArgFunction().get(1);
				String xPos = param.getArgFunction().get(2);
				String yPos = param.getArgFunction().get(3);
				param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().chartDrawText( controlName, text, xPos, yPos ) ));
			} else param.setReturnValue("0");
		} else param.setErrorMessage("CHART_DRAWTEXT args");
	}
	
	public void functionLAYERS_SETLAYERVISIBLE(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				final String controlName = param.getArgFunction().get(0);
				final String layerCode = param.getArgFunction().get(1);
				// Only the exact text "1" makes the layer visible; any other value hides it.
				final boolean visible = "1".equals( param.getArgFunction().get(2) );
				// The layer change runs on the UI thread and the script waits for it. If it
				// throws, the error is logged and no return value is set.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					public void onRunOnUIThread() {
						try {
							param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().layersSetLayerVisible(controlName, layerCode, visible) ));
						} catch (Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERVISIBLE", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			} else param.setReturnValue("0");
		} else param.setErrorMessage("LAYERS_SETLAYERVISIBLE args");
	}
	
	public void functionLAYERS_SETLAYERENABLED(SwingScriptFunctionParam param) {
		param.setReturnType(SwingScriptKeywords.FIELD_NUMBER);						//Le type de retour de la fonction si basé sur une valeur a retourner en par exemple SwingScriptKeyWord.FIELD_STRING, SwingScriptKeyWord.FIELD_NUMBER
		if( param.getArgFunction().size()==3 ) {
			if( param.getStudioPlayer()!=null ) {
				final String controlName = param.getArgFunction().get(0);
				final String layerCode = param.getArgFunction().get(1);
				// Only the exact text "1" enables the layer; any other value disables it.
				final boolean enabled = "1".equals( param.getArgFunction().get(2) );
				// Runs on the UI thread and blocks until done; on an exception the error is logged
				// and no return value is set.
				new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
					public void onRunOnUIThread() {
						try {
							param.setReturnValue(SwingConvert.booleanToString( param.getStudioPlayer().layersSetLayerEnabled(controlName, layerCode, enabled) ));
						} catch (Exception e) {
							debug.addDebug("Script", "ScriptFunctionProcessor", "LAYERS_SETLAYERENABLED", SwingDebug.getExceptionShortMsg(e), null, SwingDebugLogLevel.ERROR, appliData.getActivity());
							e.printStackTrace();
						}
					}
				}).startOnUiAndWait();
			} else param.setReturnValue("0");
		} else param.setErrorMessage("LAYERS_SETLAYERENABLED args");
	}
	
	
}
