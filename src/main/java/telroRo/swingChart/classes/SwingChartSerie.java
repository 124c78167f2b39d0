package telroRo.swingChart.classes;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingUtils.SwingConvert;

/**
 * Configuration and loaded values for one serie. loadData fills dataY, dynamicColor and (for
 * PointXY only) dataX, plus the bounds and totals.
 */
public class SwingChartSerie
{
	/*
	 * (non-Javadoc)
	 * Le code d'identification de la serie
	 */
	private String serieCode;
	
	/*
	 * (non-Javadoc)
	 * Le nom de la serie
	 */
	private String serieName;

	/*
	 * (non-Javadoc)
	 * La couleur de la serie (Cela est optionnel)
	 */
	private Integer serieColor;
	
	/*
	 * (non-Javadoc)
	 * Les Couleurs Dynamiques (Optionelle)
	 */
	private ArrayList<Integer> dynamicColor;
	
	/*
	 * (non-Javadoc)
	 * Le nom de la colonn pour les couleurs dynamiques (Optionnelle)
	 */
	private String dynamicColorColumnName;
	
	/*
	 * (non-Javadoc)
	 * Le type de Chart
	 */
	private SwingChartType chartType;
	
	/*
	 * (non-Javadoc)
	 * L'identifiant de la colone pour l'axe X dans le dataSerie
	 */
	private String columnNameX;
	
	/*
	 * (non-Javadoc)
	 * L'identifiant de la colone pour l'axe Y
	 */
	private String columnNameY;
	
	/*
	 * (non-Javadoc)
	 * L'identifiant de la ligne pour l'axe X
	 */
	private int lineIndexX;
	
	/*
	 * (non-Javadoc)
	 * L'identifiant de la ligne pour l'axe Y
	 */
	private int lineIndexY;
	
	/*
	 * (non-Javadoc)
	 * La description de l'axe X (Optionelle)
	 */
	private String descriptionX;
	
	/*
	 * (non-Javadoc)
	 * La description de l'axe Y (Optionelle)
	 */
	private String descriptionY;
	
	/*
	 * (non-Javadoc)
	 * Cette valeur definit si la moyenne doit etre affichee ou non
	 */
	private boolean showAverageX, showAverageY;
	
	/*
	 * (non-Javadoc)
	 * Le code de l'image de mask(La forme) pour l'affichage des marqueurs des donnes
	 */
	private String maskImageCode;
	
	/*
	 * (non-Javadoc)
	 * Le type d'orientation du dessin [Horizontale, Verticale]
	 */
	private SwingChartDrawingOrientationType drawingOrientationType;

	/*
	 * Parametres du display des valeurs
	 */

	/*
	 * (non-Javadoc)
	 * La couleur du texte
	 */
	private Integer textColor;
	
	/*
	 * (non-Javadoc)
	 * La police du texte
	 */
	private String fontName;
	
	/*
	 * (non-Javadoc)
	 * La taille de la police
	 */
	private int fontSize;
	
	/*
	 * (non-Javadoc)
	 * L'alignement du texte display
	 */
	private SwingChartDisplayAlignmentType displayAlignmentType;
	
	/*
	 * (non-Javadoc)
	 * Cette valeur definit si le texte doit etre affiche ou non lors du click sur l'objet
	 */
	private boolean displayValueOnClick;

	/*
	 *** Donnees de la serie et leur calculs ***
	 */

	/*
	 * (non-Javadoc)
	 * Cette valeur deifnit si la serie est visible ou non
	 */
	private boolean visible;
	
	/*
	 * (non-Javadoc)
	 * Les donnees pour l'axe X (Optionelle)
	 */
	private ArrayList<Double> dataX;
	
	/*
	 * (non-Javadoc)
	 * Les donnees pour l'axe Y
	 */
	private ArrayList<Double> dataY;
		
	/*
	 * (non-Javadoc)
	 * Les valeurs des cles primaires
	 */
	private ArrayList<String> primaryKeyValues;
	
	/*
	 * (non-Javadoc)
	 * La plus petite valeur en X
	 */
	private double minimumValueX;
	
	/*
	 * (non-Javadoc)
	 * La plus petite valeur en Y
	 */
	private double minimumValueY;
	
	/*
	 * (non-Javadoc)
	 * La plus grande valeur en X
	 */
	private double maximumValueX;
	
	/*
	 * (non-Javadoc)
	 * La plus grande valeur en Y
	 */
	private double maximumValueY;
	
	/*
	 * (non-Javadoc)
	 * Le total de tous les donnes en axe X
	 */
	private double dataTotalX;
	
	/*
	 * (non-Javadoc)
	 * Le total de tous les donnes en axe Y
	 */
	private double dataTotalY;

	/**
	 * Charger les donnees dans le dataSerie
	 * @param dataTable
	 * @param dataRepresentationType
	 */
	public void loadData(SwingDataTable dataTable, SwingChartDataRepresentationType dataRepresentationType)
	{
		//Variables
		this.minimumValueY=0;
		// The bounds start at 0, not at the first value. So the minimum is never above 0 and the
		// maximum never below 0. For example, {3, 5} gives min 0 and max 5, and {-2, -7} gives min
		// -7 and max 0.
		this.minimumValueX=0;
		this.maximumValueY=0;
		this.maximumValueX=0;
		this.dataTotalY=0;
		this.dataTotalX=0;
		
		//Instancier les listes si elles ne le sont pas
		if(this.primaryKeyValues==null)
			this.primaryKeyValues=new ArrayList<String>();
		else
			this.primaryKeyValues.clear();

		// Lists are cleared rather than replaced, so a list obtained from a getter before the load
		// shows the new data. dataX stays empty unless the chart type is PointXY.
		if(this.dataY==null)
			this.dataY=new ArrayList<Double>();
		else
			this.dataY.clear();

		if(this.dataX==null)
			this.dataX=new ArrayList<Double>();
		else
			this.dataX.clear();
		
		//Couleurs dynamiques
		if(this.dynamicColor==null)
			this.dynamicColor=new ArrayList<Integer>();
		else
			this.dynamicColor.clear();	
		
		// With Unknown or null as the type, every list stays empty and every bound and total stays
		// 0.
		if(dataRepresentationType==SwingChartDataRepresentationType.Columns)
		{
			//Regarder chaque ligne pour le dataSerie
			for(SwingDataRow dataRow : dataTable.rows)
			{
				// If a row's value fails to convert, addDataY logs it and adds 0, as it does for a
				// null field.
				addDataY(dataRow, columnNameY);		//Ajouter la donnee pour l'axe Y
				addDynamicColor(dataRow, dynamicColorColumnName);		//Ajouter une couleur dynamique
				
				//Ajouter les autres donnes
				if(this.chartType==SwingChartType.PointXY){addDataX(dataRow, columnNameX);}
			}
		}
		else if(dataRepresentationType==SwingChartDataRepresentationType.Lines)
		{
			// lineIndexY defaults to 0, so without setLineIndexY the first row is read. There is
			// no catch in this method, so an out-of-range index propagates to the caller.
			SwingDataRow dataRowY=dataTable.rows.get(this.lineIndexY);
			SwingDataRow dataRowX=null;

			// The X row is only read for PointXY, so other chart types need no valid lineIndexX.
			if(this.chartType==SwingChartType.PointXY)
				dataRowX=dataTable.rows.get(this.lineIndexX);

			//Regarder chaque colone pour le dataSerie
			for(SwingDataColumn dataColumn : dataTable.columns)
			{
				addDataY(dataRowY, dataColumn.getColumnName());		//Ajouter la donnee pour l'axe Y
				// Every column reads its color from the Y row through the same column name.
				addDynamicColor(dataRowY, dynamicColorColumnName);		//Ajouter une couleur dynamique
				
				//Ajouter les autres donnes
				if(this.chartType==SwingChartType.PointXY){addDataX(dataRowX, dataColumn.getColumnName());}
			}
		}
	}
	
	/**
	 * Ajouter une donnees en axe Y
	 * @param dataRow
	 * @param columnName
	 */
	private void addDataY(SwingDataRow dataRow, String columnName)
	{ try
	{
		// A null field counts as 0. It is still added to dataY, counted in the total and checked
		// against the bounds.
		double value=dataRow.fieldIsNullByName(columnName)==true ? 0 : dataRow.fieldValueAsDoubleByName(columnName);
		
		//Verifier les valeurs de min et max
		if(value < this.minimumValueY)
			this.minimumValueY=value;
		
		if(value > this.maximumValueY)
			this.maximumValueY=value;
		
		this.dataY.add(value);
		// Running sum. For example, values {2, -1, 4} leave dataTotalY at 5.
		this.dataTotalY+=value;		//Ajouter au total
	}
	catch (Exception ex)
	{Log.e("SwingMobile", "[SwingChartSerie]{addDataY}", ex); this.dataY.add(0d);}}

	/**
	 * Ajouter une donnees en axe X
	 * @param dataRow
	 * @param columnName
	 */
	private void addDataX(SwingDataRow dataRow, String columnName)
	{ try
	{
		// Same rules as for Y: a null field counts as 0, and the bounds start at 0.
		double value=dataRow.fieldIsNullByName(columnName)==true ? 0 : dataRow.fieldValueAsDoubleByName(columnName);
		
		//Verifier les valeurs de min et max
		if(value < this.minimumValueX)
			this.minimumValueX=value;
		
		if(value > this.maximumValueX)
			this.maximumValueX=value;
		
		this.dataX.add(value);
		this.dataTotalX+=value;		//Ajouter au total
	}
	catch (Exception ex)
	{Log.e("SwingMobile", "[SwingChartSerie]{addDataX}", ex); this.dataX.add(0d);}}

	/**
	 * Ajouter une couleur au dataSerie
	 * @param dataRow
	 * @param columnName
	 */
	private void addDynamicColor(SwingDataRow dataRow, String columnName)
	{ try
	{
		//Variables
		String currentColorString=null;
		// The entry is null when there is no color column, the field is null, or the string is
		// empty. One entry is still added per point.
		Integer currentColor=null;
		
		//Aller chercher la valeur si cela est possible
		if(columnName!=null && dataRow.fieldIsNullByName(columnName)==false)
			currentColorString=dataRow.fieldValueAsStringByName(columnName);
		
		currentColor=currentColorString==null || currentColorString.isEmpty() ? null :  SwingConvert.stringToUIColor(currentColorString);

		// A null entry means the data gives no color for this point.
		this.dynamicColor.add(currentColor);
	}
	catch(Exception ex)
	{Log.e("SwingMobile", "[SwingChartSerie]{addDynamicColor}", ex);}}
	
	/**
	 * Retourner des informations par rapport a la serie de points
	 */
	public String description()
	{
		//Ajouter l'entete
		StringBuilder descriptionBuild=new StringBuilder(">> SwingChartSerie :\n");

		//parametres utilisateurs
		descriptionBuild.append(String.format("serieCode = %s\n", this.serieCode));
		descriptionBuild.append(String.format("serieName = %s\n", this.serieName));
		// Prints "null" when setSerieColor was never called.
		descriptionBuild.append(String.format("serieColor = %s\n", this.serieColor));
		descriptionBuild.append(String.format("dynamicColorColumnName = %s\n", this.dynamicColorColumnName));
		descriptionBuild.append(String.format("chartType = %s\n", SwingConvert.chartTypeToString(this.chartType)));		
		descriptionBuild.append(String.format("columnNameX = %s\n", this.columnNameX));
		descriptionBuild.append(String.format("columnNameY = %s\n", this.columnNameY));
		descriptionBuild.append(String.format("lineIndexX = %s\n", this.lineIndexX));
		descriptionBuild.append(String.format("lineIndexY = %s\n", this.lineIndexY));
		descriptionBuild.append(String.format("descriptionX = %s\n", this.descriptionX));
		descriptionBuild.append(String.format("descriptionY = %s\n", this.descriptionY));
		descriptionBuild.append(String.format("showAverageX = %s\n", this.showAverageX));
		descriptionBuild.append(String.format("showAverageY = %s\n", this.showAverageY));
		descriptionBuild.append(String.format("maskImageCode = %s\n", this.maskImageCode));
		descriptionBuild.append(String.format("drawingOrientationType = %s\n", this.drawingOrientationType));
		descriptionBuild.append(String.format("textColor = %s\n", this.textColor));
		descriptionBuild.append(String.format("fontName = %s\n", this.fontName));
		descriptionBuild.append(String.format("fontSize = %s\n", this.fontSize));
		descriptionBuild.append(String.format("displayAlignmentType = %s\n", SwingConvert.chartDisplayAlignmentTypeToString(this.displayAlignmentType)));
		descriptionBuild.append(String.format("displayValueOnClick = %s\n", this.displayValueOnClick));
		descriptionBuild.append(String.format("visible = %s\n", this.visible));

		return descriptionBuild.toString();
	}

	/*
	 * Definition des parametres de la serie
	 */
	public void setSerieCode(String serieCode){this.serieCode=serieCode;}
	public void setSerieName(String serieName){this.serieName=serieName;}
	/**
	 * A null argument is stored as Color.BLACK. So getSerieColor returns null only if this setter
	 * was never called.
	 */
	public void setSerieColor(Integer serieColor){this.serieColor=serieColor!=null ? serieColor.intValue() : Color.BLACK;}
	public void setDynamicColorColumnName(String dynamicColorColumnName){this.dynamicColorColumnName=dynamicColorColumnName;}
	public void setChartType(SwingChartType chartType){this.chartType=chartType;}
	public void setColumnNameX(String columnNameX){this.columnNameX=columnNameX;}
	public void setColumnNameY(String columnNameY){this.columnNameY=columnNameY;}
	public void setLineIndexX(int lineIndexX){this.lineIndexX=lineIndexX;}
	public void setLineIndexY(int lineIndexY){this.lineIndexY=lineIndexY;}
	public void setDescriptionX(String descriptionX){this.descriptionX=descriptionX;}
	public void setDescriptionY(String descriptionY){this.descriptionY=descriptionY;}
	public void setShowAverageX(boolean showAverageX){this.showAverageX=showAverageX;}
	public void setShowAverageY(boolean showAverageY){this.showAverageY=showAverageY;}
	public void setMaskImageCode(String maskImageCode){this.maskImageCode=maskImageCode;}
	public void setDrawingOrientationType(SwingChartDrawingOrientationType drawingOrientationType){this.drawingOrientationType=drawingOrientationType;}
	/**
	 * A null argument is stored as Color.WHITE. So getTextColor returns null only if this setter
	 * was never called.
	 */
	public void setTextColor(Integer textColor){this.textColor=textColor!=null ? textColor.intValue() : Color.WHITE;}
	public void setFontName(String fontName){this.fontName=fontName;}
	public void setFontSize(int fontSize){this.fontSize=fontSize;}
	public void setDisplayAlignmentType(SwingChartDisplayAlignmentType displayAlignmentType){this.displayAlignmentType=displayAlignmentType;}
	public void setDisplayValueOnClick(boolean displayValueOnClick){this.displayValueOnClick=displayValueOnClick;}
	public void setVisible(boolean visible){this.visible=visible;}

	/*
	 * Definition des donnees de la serie
	 */
	public void setDataX(ArrayList<Double> dataX){this.dataX=dataX;}
	/**
	 * The list passed in is kept, not copied. The next loadData clears it and refills it.
	 */
	public void setDataY(ArrayList<Double> dataY){this.dataY=dataY;}
	public void setPrimaryKeyValues(ArrayList<String> primaryKeyValues){this.primaryKeyValues=primaryKeyValues;}
	/**
	 * loadData resets all the bounds and totals to 0 before recomputing them, so values set here
	 * only last until the next load.
	 */
	public void setMinimumValueX(double minimumValueX){this.minimumValueX=minimumValueX;}
	public void setMinimumValueY(double minimumValueY){this.minimumValueY=minimumValueY;}
	public void setMaximumValueX(double maximumValueX){this.maximumValueX=maximumValueX;}
	public void setMaximumValueY(double maximumValueY){this.maximumValueY=maximumValueY;}
	public void setDataTotalX(double dataTotalX){this.dataTotalX=dataTotalX;}
	public void setDataTotalY(double dataTotalY){this.dataTotalY=dataTotalY;}

	/*
	 * Les parametres de la serie
	 */
	public String getSerieCode(){return serieCode;}
	public String getSerieName(){return serieName;}
	public Integer getSerieColor(){return serieColor;}
	/**
	 * Holds one entry per point after loading, possibly null, and is cleared by the next loadData.
	 */
	public ArrayList<Integer> getDynamicColor(){return dynamicColor;}
	public SwingChartType getChartType(){return chartType;}
	public String getColumnNameX(){return columnNameX;}
	public String getColumnNameY(){return columnNameY;}
	public int getLineIndexX(){return lineIndexX;}
	public int getLineIndexY(){return lineIndexY;}
	public String getDescriptionX(){return descriptionX;}
	public String getDescriptionY(){return descriptionY;}
	public boolean isShowAverageX(){return showAverageX;}
	public boolean isShowAverageY(){return showAverageY;}
	public String getMaskImageCode(){return maskImageCode;}
	public SwingChartDrawingOrientationType getDrawingOrientationType(){return drawingOrientationType;}
	public Integer getTextColor(){return textColor;}
	public String getFontName(){return fontName;}
	public int getFontSize(){return fontSize;}
	public SwingChartDisplayAlignmentType getDisplayAlignmentType(){return displayAlignmentType;}
	public boolean isDisplayValueOnClick(){return displayValueOnClick;}
	public boolean isVisible(){return visible;}

	/*
	 * Les donnees de la serie et leurs dimensions
	 */
	public ArrayList<Double> getDataX(){return dataX;}	
	/**
	 * These are the live lists that loadData clears and refills.
	 */
	public ArrayList<Double> getDataY(){return dataY;}
	public ArrayList<String> getPrimaryKeyValues(){return primaryKeyValues;}
	public double getMinimumValueX(){return minimumValueX;}
	public double getMinimumValueY(){return minimumValueY;}
	public double getMaximumValueX(){return maximumValueX;}
	public double getMaximumValueY(){return maximumValueY;}
	public double getDataTotalX(){return dataTotalX;}
	public double getDataTotalY(){return dataTotalY;}
}
