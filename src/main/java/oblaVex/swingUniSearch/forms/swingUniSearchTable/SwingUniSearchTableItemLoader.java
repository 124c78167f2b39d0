/*
 * Builds display data for table rows on a background thread and hands it to the table on the UI
 * thread. startLoadProcess sets the shared flags and starts a thread running loadItems. loadItems
 * repeatedly takes one index from the table's row-index queue while holding syncRowIndexes, or
 * takes forcedItemIndex, and builds either list/thumbnail line data or one grid cell per column.
 * It caches each result by index and pushes it to table and tableFixed. The flags mustStop,
 * loading and waiting are shared between the calling thread and the worker, and in thumbnail mode
 * they also coordinate with the view's image loading.
 */
package oblaVex.swingUniSearch.forms.swingUniSearchTable;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import swingMain.classes.SwingAppliData;

import oblaVex.swingCacheManager.SwingCacheManager;
import oblaVex.swingComparison.SwingComparison;
import oblaVex.swingComparison.SwingComparisonOperatorType;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingDataType.SwingDbDataType;
import oblaVex.swingDataType.SwingStringEx;
import oblaVex.swingTranslator.SwingTranslator;
import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUniSearchTableGridCellData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUniSearchTableGridDataRow;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableGrid.SwingUnisearchExtendedCellData;
import oblaVex.swingUniSearch.forms.swingUniSearchTable.swingUniSearchTableThumbnails.SwingUniSearchTableViewThumbnails;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplay;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnDefinition;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayColumnTheme;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayLineDefinition;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayLineTheme;
import oblaVex.swingUniSearch.swingUniSearchDisplay.SwingUniSearchDisplayModeType;
import oblaVex.swingUtils.SwingBlockingOnUIRunnable;
import oblaVex.swingUtils.SwingBlockingOnUIRunnableListener;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * A second start is ignored while loading or waiting is set, so one instance never starts a new
 * worker thread while its current one is still running.
 */
public class SwingUniSearchTableItemLoader {

	/**
	 * Supplies the queue of row indexes and the visible range, and receives each finished item
	 * through post.
	 */
	private SwingUniSearchTable table;
	
	/**
	 * Optional second table; when non-null it gets the same item data as table in setItemData.
	 */
	private SwingUniSearchTable tableFixed;
	
	private SwingUniSearchTableView tableView;
	
	private SwingUniSearchDisplay uniSearchDisplay;
	
	private SwingTranslator translator;
	
	/**
	 * Most recent grouping row processed. It is never cleared, so it carries over between
	 * iterations and between load runs, and every later cell takes its group column index as the
	 * parent index.
	 */
	private SwingUniSearchTableGridDataRow lastGroupRow;
	
	/**
	 * Keyed first by row primary key, then by column field name; it is replaced only by the public
	 * startLoadProcess.
	 */
	private HashMap<String, HashMap<String,SwingUnisearchExtendedCellData>> extendedData = new HashMap<>();
	private SwingDataTable dataTable;
	
	/**
	 * Set only through setMustStop and cleared only when a new load starts. The worker checks it
	 * between steps rather than being interrupted.
	 */
	private boolean mustStop;
	
	/**
	 * True from a successful start until loadItems finishes or the worker fails.
	 */
	private boolean loading;
	
	/**
	 * True from start until the worker has passed the thumbnail image-wait phase.
	 */
	private boolean waiting;
	
	/**
	 * -1 means no forced item. A forced item is built and cached but not pushed to the tables.
	 */
	private int forcedItemIndex;
	
	private SwingUITheme uiTheme;
	
	/**
	 * Keyed by the row index as a string; an index already present is skipped when the queue is
	 * pruned.
	 */
	private SwingCacheManager cacheItemsData;
	protected SwingAppliData appliData;

	/**
	 * waiting is left at its default false, so the first startLoadProcess call always passes the
	 * guard.
	 */
	public SwingUniSearchTableItemLoader(SwingUniSearchTableView tableView, SwingUniSearchTable table, SwingUniSearchTable tableFixed, SwingUniSearchDisplay uniSearchDisplay, SwingTranslator translator, SwingUITheme uiTheme, SwingCacheManager cacheItemsData, SwingAppliData appliData) {
		super();
		this.tableView = tableView;
		this.table = table;
		this.tableFixed = tableFixed;
		this.uniSearchDisplay = uniSearchDisplay;
		this.translator = translator;
		this.uiTheme = uiTheme;
		this.cacheItemsData = cacheItemsData;
		this.appliData = appliData;
		mustStop = false;
		loading = false;
		forcedItemIndex = -1;
	}
	
	/**
	 * Stores the extended grid data before delegating, so a worker that is already running uses
	 * the new map for the items it builds from now on.
	 */
	public void startLoadProcess (SwingDataTable dataTable,HashMap<String, HashMap<String,SwingUnisearchExtendedCellData>> extendedData) {
		this.extendedData = extendedData;
		this.dataTable = dataTable;
		startLoadProcess(dataTable);
	}
	
	/**
	 * dataTable is replaced even when a load is already running. The running loop reads this field
	 * for each item, so it continues against the new table.
	 */
	private void startLoadProcess (SwingDataTable dataTable) {
		this.dataTable = dataTable;
		// No request is queued when a load is busy; the call only swaps dataTable and returns.
		if (loading == false && waiting == false) {
			tableView.loadingWillStart();
			mustStop = false;
			loading = true;
			waiting = true;
			tryLoading();
		}
		
	}
	
	/**
	 * Runs loadItems on a new thread. Normal completion cleans up inside loadItems itself; this
	 * catch does the same cleanup when the worker fails.
	 */
	private void tryLoading () {
		Thread thread = new Thread (new Runnable () {

			@Override
			public void run() {

				try {
					loadItems();
				} catch (Exception e) {
					e.printStackTrace();
					// Resetting both flags lets a later startLoadProcess start a fresh worker.
					waiting = false;
					loading = false;
					// Posted rather than called directly because this code runs on the worker
					// thread.
					table.post(new Runnable() {

						@Override
						public void run() {
							tableView.loadingDidStop();
						}
					});
					if (tableView instanceof SwingUniSearchTableViewThumbnails) {
						((SwingUniSearchTableViewThumbnails)tableView).setImageLoadingCanStart(true);
						((SwingUniSearchTableViewThumbnails)tableView).setImageLoadingMustWait(false);
					}
				}				
			}
			
		});
		
		thread.start();		
	}
	
	/**
	 * Must run off the UI thread: it sleeps, and it blocks on the UI thread for each pushed item.
	 */
	public void loadItems () throws Exception {
		// Image loading is paused first. If the view reports that a running image load must be
		// waited for, the loop polls every 10 ms until that load reports it has stopped or
		// mustStop is set.
		if (tableView instanceof SwingUniSearchTableViewThumbnails) {
			((SwingUniSearchTableViewThumbnails)tableView).setImageLoadingCanStart(false);
			if (((SwingUniSearchTableViewThumbnails)tableView).setLoadingImageMustWait()) {
				while (((SwingUniSearchTableViewThumbnails)tableView).getLoadingImageIsStopped() == false && mustStop == false) {
					Thread.sleep(10);
				}
			}
		}
		// From here on only loading blocks a new start.
		waiting = false;
		if (mustStop == false) {
			// Runs while indexes are queued or a forced index is pending. An out-of-range index is
			// dropped without a pause, and the loop goes straight to the next one.
			while (mustStop == false && (table.getRowIndexes().size() > 0 || forcedItemIndex != -1)) {
				
				String itemIndexString = null;
				
				// Pruning and taking the head happen under the same lock. Indexes outside the
				// visible range or already cached are removed, and x-- compensates for the shift
				// after a removal. Example: queue ["3","9","4"], visible 2..5; "9" is removed at
				// x=1, x returns to 0, the next pass checks "4", and "3" is then taken.
				synchronized (table.syncRowIndexes ) {
					for (int x = 0; x < table.getRowIndexes().size(); x++) {
						int index = SwingConvert.stringToInteger(table.getRowIndexes().get(x));
						if (index < table.getFirstVisibleItemDataRowIndex() || index > table.getLastVisibleItemDataRowIndex() || cacheItemsData.containsObjectWithKey(table.getRowIndexes().get(x))) {
							table.getRowIndexes().remove(x);
							x--;
						}
					}
					if (table.getRowIndexes().size() > 0) {
						itemIndexString = table.getRowIndexes().get(0);
						table.getRowIndexes().remove(0);
					}
				}
				
				boolean isForced = false;
				
				// A forced index is used only when the queue yielded nothing this pass. It is
				// cleared either way, and it is skipped if it is already cached.
				if (forcedItemIndex != -1 && itemIndexString == null) {
					if (cacheItemsData.containsObjectWithKey(SwingConvert.integerToString(forcedItemIndex)) == false) {
						itemIndexString = SwingConvert.integerToString(forcedItemIndex);
						isForced = true;
					}
					forcedItemIndex = -1;
				}
				if (itemIndexString != null) {
					int itemIndex = SwingConvert.stringToInteger(itemIndexString);
					if (itemIndex >= 0 && mustStop == false && itemIndex < dataTable.rows.size()) {
						SwingDataRow dataRow = dataTable.rows.get(itemIndex);
						// Used only for the extendedData lookup in grid mode.
						String primaryKey = dataRow.uniSearchGetPrimaryKey(); 
						final SwingUniSearchTableItemData finalItemData = new SwingUniSearchTableItemData(itemIndex);
						SwingUniSearchDisplayModeType displayMode = this.uniSearchDisplay.getDisplayMode();
						
						// Grouping rows skip line text, badge and line themes; they only update
						// lastGroupRow.
						boolean isGroupingRow = dataRow instanceof SwingUniSearchTableGridDataRow;
						
						if (isGroupingRow == false) {
							// Each line definition is translated and its line breaks are turned
							// into spaces. "\r\n" is replaced first so it becomes one space, not
							// two: "a\r\nb" gives "a b".
							if (displayMode == SwingUniSearchDisplayModeType.LIST || displayMode == SwingUniSearchDisplayModeType.THUMBNAILS) {
								for (SwingUniSearchDisplayLineDefinition lineDefinition : uniSearchDisplay.getLineDefinitions()) {
									String rawValue = translator.getTranslatedString(lineDefinition.getTranslatorDefinition(),dataRow);
									rawValue = rawValue.replace("\r\n", " ");
									rawValue = rawValue.replace("\r", " ");
									rawValue = rawValue.replace("\n", " ");
									finalItemData.getTextLines().add(rawValue);
									// One color entry per definition, so these lists stay parallel
									// to the text lines.
									finalItemData.getDynamicTextColors().add(translator.getTranslatedString(lineDefinition.getDynamicTextColor(), dataRow));
									finalItemData.getDynamicSelectedTextColors().add(translator.getTranslatedString(lineDefinition.getDynamicSelectedTextColor(), dataRow));
								}
							}
							String badgeText = uniSearchDisplay.getBadgeText();
							// A badge is set only for a non-empty template whose translated value
							// is not "0"; the template is translated a second time when it is set.
							if (badgeText != null && badgeText.isEmpty() == false && translator.getTranslatedString(badgeText, dataRow).equals("0") == false) {
								finalItemData.setBadgeText(translator.getTranslatedString(badgeText, dataRow));
							}
							// The first theme yielding a non-null color wins. Within each theme,
							// the dynamic color is tried first, then the static color gated by
							// activation.
							ArrayList<SwingUniSearchDisplayLineTheme> lineThemes = uniSearchDisplay.getLineThemes();
							if (lineThemes != null) {
								for (SwingUniSearchDisplayLineTheme lineTheme : lineThemes) {

									if (lineTheme.getDynamicBackgroundColor() != null && lineTheme.getDynamicBackgroundColor().isEmpty() == false) {
										finalItemData.setThemeColor(SwingConvert.stringToUIColor(translator.getTranslatedString(lineTheme.getDynamicBackgroundColor(), dataRow)));
										if (finalItemData.getThemeColor() != null) {
											break;
										}
									}
									
									if (lineTheme.getBackgroundColor() != null) {
										finalItemData.setThemeColor(checkBackgroundColorDisplay(lineTheme, dataRow));
										if (finalItemData.getThemeColor() != null) {
											break;
										}
									}

								}
							}
							// Icons are chosen the same way: first non-null result wins, dynamic
							// code before static code.
							if (lineThemes != null) {
								
								for (SwingUniSearchDisplayLineTheme lineTheme : lineThemes) {
									
									String dynamicCodeImage = lineTheme.getDynamicCodeImage();
									if (dynamicCodeImage != null && dynamicCodeImage.isEmpty() == false) {
										String dynamicCodeImageValue = translator.getTranslatedString(dynamicCodeImage, dataRow);
										finalItemData.setThemeIconImage(uiTheme.themeIcon(dynamicCodeImageValue).getIconOn());
										if (finalItemData.getThemeIconImage() != null) {
											break;
										}
									}
									
									if (lineTheme.getCodeImage() != null && lineTheme.getCodeImage().length() > 0) {
										finalItemData.setThemeIconImage(checkIconDisplay(lineTheme,dataRow));
										if (finalItemData.getThemeIconImage() != null) {
											break;
										}									
									}								

								}
							}
						} else {
							lastGroupRow = (SwingUniSearchTableGridDataRow) dataRow;
						}
						
						if (displayMode == SwingUniSearchDisplayModeType.THUMBNAILS) {
							finalItemData.setImageSourceString(translator.getTranslatedString(uniSearchDisplay.getThumbnailsDefinition().getTranslatorImage(), dataRow));
						} else if (displayMode == SwingUniSearchDisplayModeType.GRID) {	
							// Null when no extended data exists for this primary key; extended
							// cells then get no text.
							HashMap<String,SwingUnisearchExtendedCellData> extendedRow = extendedData.get(primaryKey);
							
							int columnCount = uniSearchDisplay.getColumnDefinitions().size();
							
							for (int x = 0; x < columnCount; x++) {
								SwingUniSearchTableGridCellData gridCellData = new SwingUniSearchTableGridCellData();
								
								String colName = uniSearchDisplay.getColumnDefinitions().get(x).getFieldName();
								
								// The field must be non-empty and a valid column name of the row.
								boolean fieldExists = colName != null && colName.isEmpty() == false && dataRow.getDataColumns().columnNameIsValid(colName);
								// Columns with theme images are treated as having no field, so
								// they show icons, unless this is a group row with a non-empty
								// aggregation, whose value is shown as text.
								if (uniSearchDisplay.getColumnDefinitions().get(x).isAnyThemeImageSpecified() && (isGroupingRow == false || uniSearchDisplay.getColumnDefinitions().get(x).getAggregation() == null || uniSearchDisplay.getColumnDefinitions().get(x).getAggregation().isEmpty()))
									fieldExists = false;
								SwingUniSearchDisplayColumnDefinition column = uniSearchDisplay.getColumnDefinitions().get(x);
								
								// Needs both the extended flag and a non-empty extended ID.
								boolean isExtendedColumn = column.isExtended() && column.getExtendedColumnID().isEmpty() == false;
								
								if (fieldExists || isExtendedColumn) {
									
									try {
										// A non-extended Blob column becomes a bitmap image; every
										// other case goes through the text path below.
										if (isExtendedColumn == false && (dataRow.getDataColumns().columnWithName(uniSearchDisplay.getColumnDefinitions().get(x).getFieldName()).getColumnDataType() == SwingDbDataType.Blob)) {
											gridCellData.setImage(SwingConvert.bytesToBitmap(dataRow.fieldValueAsBlobByName(colName)));									
										} else {

											// Without a column font, the theme's cell font and
											// size are used; the size from the theme is converted
											// from dp to pixels.
											if (column.getFontName() != null && column.getFontName().isEmpty() == false) {
												setFont(gridCellData, column);
											} else {
												String defaultFontName = uiTheme.isDesignWeavy() ? "OpenSans-Regular" : "Helvetica-Regular";
												String fontFamily = uiTheme.getParameterAsString("Unisearch", "Grid.Cell.FontName", defaultFontName);
												float fontSize = uiTheme.getParameterAsFloat("Unisearch", "Grid.Cell.FontSize", "14");
												fontSize = SwingConvert.dpValueOf(fontSize, appliData.getActivity().getApplicationContext());
												gridCellData.setFont(SwingFontManager.getFont(fontFamily, tableView.getContext()));
												gridCellData.setFontSize(fontSize);
											}
											
											// On a group row with the display option, every cell
											// except the group column takes the group column's
											// text color and, if it has a font, its font.
											if (isGroupingRow && x != ((SwingUniSearchTableGridDataRow)dataRow).getGroupColumnIndex() && ((SwingUniSearchTableGridDataRow)dataRow).isUseDisplayOptionOnGroupLine()) {
												SwingUniSearchDisplayColumnDefinition groupColumnDefinition = uniSearchDisplay.getColumnDefinitions().get(((SwingUniSearchTableGridDataRow)dataRow).getGroupColumnIndex());
												gridCellData.setTextColor(groupColumnDefinition.getTextColor());
												if (groupColumnDefinition.getFontName() != null && groupColumnDefinition.getFontName().isEmpty() == false) {
													gridCellData.setFont(SwingFontManager.getFont(groupColumnDefinition.getFontName(), tableView.getContext()));
													gridCellData.setFontSize(groupColumnDefinition.getFontSize());
												}
											} else if (column.getTextColor() != null) {
												gridCellData.setTextColor(column.getTextColor());
											}
											
											// Extended cells take text, badge and tags from the
											// cell data. The theme icon is used only when there is
											// no text, and a dynamic background color takes
											// precedence over a static one.
											if (isExtendedColumn && extendedRow != null) {
												SwingUnisearchExtendedCellData extendedCellData = extendedRow.get(column.getFieldName());
												
												if (extendedCellData != null) {
													gridCellData.setText(extendedCellData.getText());
													gridCellData.setBadge(extendedCellData.getBadge());
													gridCellData.setTagsArray(extendedCellData.getTagsDataArray());
													
													SwingUniSearchDisplayColumnTheme theme = extendedCellData.getColumnTheme();
													if (theme != null) {
														
														if (gridCellData.getText() == null || gridCellData.getText().isEmpty() == true) {
															if (theme.getDynamicCodeImage().isEmpty() == false) {
																String dynamicCodeImage = translator.getTranslatedString(theme.getDynamicCodeImage(), dataRow);
																gridCellData.setImage(uiTheme.themeIcon(dynamicCodeImage).getIconOn());
															} else if (theme.getCodeImage().isEmpty() == false) {
																gridCellData.setImage(theme.loadIconItemWithUITheme(uiTheme).getIconOn());
															}
														}
														
														if (theme.getDynamicBackgroundColor().isEmpty() == false) {
															String dynamicColor = translator.getTranslatedString(theme.getDynamicBackgroundColor());
															gridCellData.setThemeColor(SwingConvert.stringToUIColor(dynamicColor));
														} else if (theme.getBackgroundColor() != null) {
															gridCellData.setThemeColor(theme.getBackgroundColor());
														}
													}
												}
												
											} else {
												
												// Non-group rows use the display mask and group rows
												// use the sub-header mask. An extended column
												// reaching this branch without extended data is left
												// without text.
												if (isGroupingRow == false && column.getDisplayMask() != null && column.getDisplayMask().isEmpty() == false) {
													String formatedValue = SwingStringEx.formatString(dataRow.fieldValueAsStringByName(column.getFieldName(), ""), column.getDisplayMask());
													gridCellData.setText(formatedValue);
												} else if (isGroupingRow == true && column.getDisplayMaskSubHeader() != null && column.getDisplayMaskSubHeader().isEmpty() == false) {
													String formatedValue = SwingStringEx.formatString(dataRow.fieldValueAsStringByName(column.getFieldName(), ""), column.getDisplayMaskSubHeader());
													gridCellData.setText(formatedValue);
												} else if (isExtendedColumn == false) {
													gridCellData.setText(dataRow.fieldValueAsStringByName(colName, ""));
												}
											}
										}
									} catch (Exception e) {
										Log.e("**** ITEM LOAD", e.getMessage());
										e.printStackTrace();
									}
								} else {
									// No usable field: first column text, theme icon or invalid column marker
									if (column.isFirstColumn()) {
										// The field name may list several fields separated by ";".
										// Each non-empty value overwrites the text, so the last
										// one wins: with "name;code" and both filled, code is
										// shown.
										String fieldNames[] = column.getFieldName().split(";");
										for (String field : fieldNames) {
											String value = dataRow.fieldValueAsStringByName(field, "");
											if (TextUtils.isEmpty(value) == false) {
												setFont(gridCellData, column);
												gridCellData.setText(value);
											}
										}
									} else if (column.getColumnThemes() != null) {
										// First theme giving a non-null icon wins. Static icons
										// are skipped on group rows, but dynamic icons are not.
										for (SwingUniSearchDisplayColumnTheme theme : column.getColumnThemes()) {
											
											if (theme.getDynamicCodeImage() != null && theme.getDynamicCodeImage().isEmpty() == false) {
												String dynamicCodeImage = translator.getTranslatedString(theme.getDynamicCodeImage(), dataRow);
												gridCellData.setImage(uiTheme.themeIcon(dynamicCodeImage).getIconOn());
												if (gridCellData.getImage() != null) {
													break;
												}
											}
											
											if (isGroupingRow == false && theme.getCodeImage() != null && theme.getCodeImage().isEmpty() == false) {
												gridCellData.setImage(checkIconDisplay(theme, dataRow));
												if (gridCellData.getImage() != null) {
													break;
												}
											}
										}
									} else if (column.getFieldName().isEmpty() == false && dataRow.getDataColumns().columnNameIsValid(column.getFieldName()) == false) {
										gridCellData.setText("INVALID COL NAME");
										gridCellData.setThemeColor(Color.RED);
									}
								}
								
								// Cell backgrounds come only on non-group rows in non-grouped
								// columns. A dynamic color applies only when its activation
								// passes, and a color already set on the cell also ends the scan.
								if (column.getColumnThemes() != null && isGroupingRow == false && column.isGrouped() == false) {
									for (SwingUniSearchDisplayColumnTheme theme : column.getColumnThemes()) {		
										if (theme.getDynamicBackgroundColor() != null && theme.getDynamicBackgroundColor().isEmpty() == false) {
											
											boolean activated = true;
											if (theme.getOperatorType() != SwingComparisonOperatorType.Unknown) {
												SwingComparison comparator = new SwingComparison(dataRow, theme.getFieldName(), theme.getOperatorType(), theme.getActivationValue(), translator);
												activated = comparator.evaluateActivation();		
											} else
												activated = true;
											
											if (activated) {
												String dynamicColor = translator.getTranslatedString(theme.getDynamicBackgroundColor(), dataRow);
												gridCellData.setThemeColor(SwingConvert.stringToUIColor(dynamicColor));
											} 
											
											if (gridCellData.getThemeColor() != null)
												break;
										}
										
										if (theme.getBackgroundColor() != null) {
											gridCellData.setThemeColor(checkBackgroundColorDisplay(theme, dataRow));
											if (gridCellData.getThemeColor() != null) {
												break;
											}
										}
									}	
								}
								
								// The group-row flag is set only when the display is in grouping
								// mode.
								gridCellData.setFirstColumn(column.isFirstColumn());
								gridCellData.setGroupRow(isGroupingRow == true && uniSearchDisplay.isGroupingMode());
								if (lastGroupRow != null) 
									gridCellData.setParentGroupColumnIndex(lastGroupRow.getGroupColumnIndex());
								gridCellData.setTextAlignment(column.getAlignment());
								gridCellData.setGroupingColumn(column.isGrouped());
								
								
								// Theme data bar colors are considered only if the column has its
								// own data bar color. Only themes whose operator is known can set
								// one, and the first activated theme wins.
								if (column.getColumnThemes() != null && isGroupingRow == false && column.isGrouped() == false && column.getDataBarColor() != null) {
									for (SwingUniSearchDisplayColumnTheme theme : column.getColumnThemes()) {	
										//check column theme data bar
										if (theme.getDataBarColor() != null) {
											if (theme.getOperatorType().isNotUnknown()) {
												SwingComparison comparator = new SwingComparison(dataRow, theme.getFieldName(), theme.getOperatorType(), theme.getActivationValue(), translator);
												boolean activated = comparator.evaluateActivation();
												if (activated == true) {
													gridCellData.setDataBarColor(theme.getDataBarColor());
												}
											}
											if (gridCellData.getDataBarColor() != null)
												break;
										}	
									}	
									
								}	
								
								// Falls back to the column's color when no theme set one.
								if (gridCellData.getDataBarColor() == null) {
									gridCellData.setDataBarColor(column.getDataBarColor());
								}
								
								// Automatic keeps the minimum at zero unless the query minimum is
								// negative: a minimum of -5 gives -5, and 3 gives 0. Number
								// translates the bound for each row.
								switch (column.getDataBarMinType()) {
								case Automatic:
									if (column.getDataBarMinQueryValue() < 0) {
										gridCellData.setDataBarMinValue(column.getDataBarMinQueryValue());
									} else {
										gridCellData.setDataBarMinValue(0);
									}
									break;
								case LowerValue:
									gridCellData.setDataBarMinValue(column.getDataBarMinQueryValue());
									break;
								case Number: 
									gridCellData.setDataBarMinValue(SwingConvert.stringToDouble(translator.getTranslatedString(column.getDataBarMinValue(), dataRow)));
									break;
								default:
									break;
								}
								
								
								// Mirror of the minimum: Automatic uses the query maximum only if
								// it is positive, otherwise 0.
								switch (column.getDataBarMaxType()) {
								case Automatic:
									if (column.getDataBarMaxQueryValue() > 0) {
										gridCellData.setDataBarMaxValue(column.getDataBarMaxQueryValue());
									} else {
										gridCellData.setDataBarMaxValue(0);
									}
									break;
								case UpperValue:
									gridCellData.setDataBarMaxValue(column.getDataBarMaxQueryValue());
									break;
								case Number: 
									gridCellData.setDataBarMaxValue(SwingConvert.stringToDouble(translator.getTranslatedString(column.getDataBarMaxValue(), dataRow)));
									break;
								default:
									break;
								}
								
								// Cells are appended in column-definition order, one per column,
								// including failed or empty ones.
								finalItemData.addCellData(gridCellData);
							}
							
							// The group row's background comes from the themes of its group
							// column, first non-null result wins.
							if (isGroupingRow) {
								SwingUniSearchTableGridDataRow gridDataRow = (SwingUniSearchTableGridDataRow)dataRow;
								finalItemData.setGroupColumnIndex(gridDataRow.getGroupColumnIndex());
								SwingUniSearchDisplayColumnDefinition columnDefinition = uniSearchDisplay.getColumnDefinitions().get(finalItemData.getGroupColumnIndex());
								
								if (columnDefinition.getColumnThemes() != null) {
									for (SwingUniSearchDisplayColumnTheme theme : columnDefinition.getColumnThemes()) {
										if (theme.getDynamicBackgroundColor() != null && theme.getDynamicBackgroundColor().isEmpty() == false) {
											finalItemData.setGroupBackGroundColor(SwingConvert.stringToUIColor(translator.getTranslatedString(theme.getDynamicBackgroundColor(), dataRow)));
											if (finalItemData.getGroupBackGroundColor() != null) {
												break;
											}
										}
										if (theme.getBackgroundColor() != null) {
											finalItemData.setGroupBackGroundColor(checkBackgroundColorDisplayWithColumnTheme(theme, dataRow));
											if (finalItemData.getGroupBackGroundColor() != null) {
												break;
											}
										}

									}									
								}
							}
							
						}

						// An index queued again while it was being built is not cached. It stays
						// in the queue and the pruning step will not drop it, so it is rebuilt.
						if (table.rowIndexes.contains(itemIndexString) == false)
							cacheItemsData.addObjectWithKey(itemIndexString, finalItemData);
						
						// Forced items are only cached. Other items are handed to the UI thread,
						// and the worker waits there until setItemData has posted to the tables.
						if (isForced == false) {
							if (mustStop == false) {
								
								SwingBlockingOnUIRunnable onUIAndWait = new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
									
									@Override
									public void onRunOnUIThread() {	
										
										setItemData(finalItemData);
										
									}
								});
								
								onUIAndWait.startOnUiAndWait();
								
							} else {
								Log.w("SwingMobile", "[SwingUniSearchTableItemLoader]{loadItems} mustStop ! index : "+itemIndexString);
							}
						}

						// Pauses 25 ms between built items.
						Thread.sleep(25);
					}
				}
			}
				
		}
				
		// loading is cleared before the view is told loading stopped, so a start triggered from
		// loadingDidStop can begin a new worker; waiting is already false by this point.
		loading = false;
		SwingBlockingOnUIRunnable onUIAndWait = new SwingBlockingOnUIRunnable(appliData, new SwingBlockingOnUIRunnableListener() {
			
			@Override
			public void onRunOnUIThread() {	
				tableView.loadingDidStop();
			}
		});	
		
		onUIAndWait.startOnUiAndWait();
		// Lets the thumbnail view resume the image loading that was paused at the start.
		if (tableView instanceof SwingUniSearchTableViewThumbnails) {
			((SwingUniSearchTableViewThumbnails)tableView).setImageLoadingCanStart(true);
			((SwingUniSearchTableViewThumbnails)tableView).setImageLoadingMustWait(false);
		}
	}
	
	private void setFont (SwingUniSearchTableGridCellData gridCell, SwingUniSearchDisplayColumnDefinition column) {
		gridCell.setFont(SwingFontManager.getFont(column.getFontName(), tableView.getContext()));
		gridCell.setFontSize(column.getFontSize());
	}

	/**
	 * Returns the static background color when the theme's condition passes or it has no operator,
	 * otherwise null; used for group row backgrounds.
	 */
	private Integer checkBackgroundColorDisplayWithColumnTheme (SwingUniSearchDisplayColumnTheme theme, SwingDataRow dataRow) {
		if (theme.getBackgroundColor() != null) {
			boolean activated = true;
			if (theme.getOperatorType() != SwingComparisonOperatorType.Unknown) {
				SwingComparison comparator = new SwingComparison(dataRow, theme.getFieldName(), theme.getOperatorType(), theme.getActivationValue(), translator);
				activated = comparator.evaluateActivation();		
			} else
				activated = true;
			
			if (activated) {
				return theme.getBackgroundColor();
			}
		}
		return null;
	}
	
	/**
	 * Runs on the UI thread and only posts. Only an item that table or tableFixed returns is
	 * measured and laid out.
	 */
	private void setItemData (SwingUniSearchTableItemData itemData) {
		// mustStop is checked again because it may have been set after the worker checked it.
		if (mustStop == false) {
			if (tableFixed != null) {
				tableFixed.post(new Runnable() {
					
					@Override
					public void run() {
						SwingUniSearchTableItem tableItem = tableFixed.setItemData(itemData);
						if (tableItem != null)
							tableFixed.measureAndLayoutChild(tableItem);
					}
				});
			}
			
			table.post(new Runnable() {
				
				@Override
				public void run() {
					SwingUniSearchTableItem tableItem = table.setItemData(itemData);
					if (tableItem != null)
						table.measureAndLayoutChild(tableItem);
				}
			});
		}
	}
	
	/**
	 * Errors while loading the icon give null, so the caller's scan moves on to the next theme.
	 */
	private Bitmap checkIconDisplay (SwingUniSearchDisplayLineTheme lineTheme, SwingDataRow dataRow) {
		if (isIconOrColorActivated(lineTheme, dataRow)) {	
			try {
				return lineTheme.loadIconItemWithUITheme(uiTheme).getIconOn();
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * Unlike the line-theme version, errors while loading the icon pass to the caller.
	 */
	private Bitmap checkIconDisplay (SwingUniSearchDisplayColumnTheme columnTheme, SwingDataRow dataRow) {
		if (isIconOrColorActivated(columnTheme, dataRow)) {		
			return columnTheme.loadIconItemWithUITheme(uiTheme).getIconOn();
		} else {
			return null;
		}
	}
	
	/**
	 * Static background color, returned only when the theme is activated.
	 */
	private Integer checkBackgroundColorDisplay (SwingUniSearchDisplayLineTheme lineTheme, SwingDataRow dataRow) {
		if (isIconOrColorActivated(lineTheme, dataRow)) {
			return lineTheme.getBackgroundColor();
		} else {
			return null;
		}
	}	

	private Integer checkBackgroundColorDisplay (SwingUniSearchDisplayColumnTheme columnTheme, SwingDataRow dataRow) {
		if (isIconOrColorActivated(columnTheme, dataRow)) {
			return columnTheme.getBackgroundColor();
		} else {
			return null;
		}
	}			
	
	/**
	 * A theme with an Unknown operator is always active. Otherwise SwingComparison checks the
	 * theme's field in the row against its activation value.
	 */
	private boolean isIconOrColorActivated(SwingUniSearchDisplayLineTheme lineTheme, SwingDataRow dataRow) {
		if (lineTheme.getOperatorType().isNotUnknown()) {
			SwingComparison comp = new SwingComparison(dataRow, lineTheme.getFieldName(), lineTheme.getOperatorType(), lineTheme.getActivationValue(), translator);
			return comp.evaluateActivation();		
		} else
			return true;
	}
	
	private boolean isIconOrColorActivated(SwingUniSearchDisplayColumnTheme columnTheme, SwingDataRow dataRow) {
		if (columnTheme.getOperatorType().isNotUnknown()) {
			SwingComparison comp = new SwingComparison(dataRow, columnTheme.getFieldName(), columnTheme.getOperatorType(), columnTheme.getActivationValue(), translator);
			return comp.evaluateActivation();		
		} else
			return true;
	}		

	public boolean isMustStop() {
		return mustStop;
	}

	/**
	 * One-way: only the next startLoadProcess resets it.
	 */
	public void setMustStop() {
		this.mustStop = true;
	}

	public boolean isLoading() {
		return loading;
	}

	/**
	 * startLoadProcess checks this flag, so clearing it lets a new start pass the guard as long as
	 * waiting is also false.
	 */
	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public int getForcedItemIndex() {
		return forcedItemIndex;
	}

	/**
	 * A running worker picks this up only once its queue is empty. If no worker is running,
	 * setting it starts nothing.
	 */
	public void setForcedItemIndex(int forcedItemIndex) {
		this.forcedItemIndex = forcedItemIndex;
	}	
}
