package telroRo.swingChart.classes;

import android.graphics.Color;
import android.util.Log;

import java.util.ArrayList;

import oblaVex.swingDataTable.SwingDataColumn;
import oblaVex.swingDataTable.SwingDataRow;
import oblaVex.swingDataTable.SwingDataTable;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;

/**
 * Cette class declare l'information sur la category
 */
public class SwingChartCategory 
{
	/*
	 * (non-Javadoc)
	 * Identifiant de la colonne Primary Key
	 */
	private String columnNamePrimaryKey;
	
	/*
	 * (non-Javadoc)
	 * Identifiant de la colonne Label
	 */
	private String columnNameLabel;

	/*
	 * (non-Javadoc)
	 * Identifiant de la ligne Primary Key
	 */
	private int lineIndexPrimaryKey;
	
	/*
	 * (non-Javadoc)
	 * Identifiant de la ligne Label
	 */
	private int lineIndexLabel;

	/*
	 * (non-Javadoc)
	 * Les valeurs des cles primaires
	 */
	private ArrayList<String> primaryKeyValues;
	
	/*
	 * (non-Javadoc)
	 * Les valeurs des labels
	 */
	private ArrayList<String> labels;
	
	/*
	 * (non-Javadoc)
	 * Les valeurs des couleurs
	 */
	private ArrayList<Integer> dataColors;
	
	/*
	 * (non-Javadoc)
	 * Le nom de la category
	 */
	private String categoryName;
	
	/*
	 * (non-Javadoc)
	 * Une valeur qui deifnit si l'affichage des donnees doit etre horizontal ou non (Pour les camemberts)
	 */
	private boolean horizontalDisplay;

	/*
	 * (non-Javadoc)
	 * Le theme control
	 */
	private SwingUIThemeControl themeControl;
	
	/**
	 * Instancier la class SwingChartCategory
	 */
	public SwingChartCategory()
	{
		//Instancier les listes
		this.primaryKeyValues=new ArrayList<String>();
		// The lists are created once and then reused. loadData clears them instead of replacing
		// them, so anyone holding a list from a getter sees each reload.
		this.labels=new ArrayList<String>();
		this.dataColors=new ArrayList<Integer>();
		
		//Initialiser les valeurs des identifiants
		this.lineIndexLabel=-1;
		// -1 means no line is chosen. In Lines mode each column's name is then used as both key
		// and label.
		this.lineIndexPrimaryKey=-1;
	}
	
	/**
	 * Ajouter les donnees
	 * @param dataTable
	 * @param chartDataRepresentationType
	 */
	public void loadData(SwingDataTable dataTable, SwingChartDataRepresentationType chartDataRepresentationType)
	{ try
	{
		//Vider les listes
		this.primaryKeyValues.clear();
		// Clearing first stops a second load from appending to the first. After loading, the three
		// lists have the same length: one entry per row in Columns mode, or one per column in
		// Lines mode.
		this.labels.clear();
		this.dataColors.clear();
		// Counts every entry. Entry n asks the theme for "Category.Color" followed by n+1.
		int colorIndex=0;

		// With Unknown or null as the type, neither branch runs and the lists stay empty.
		if(chartDataRepresentationType==SwingChartDataRepresentationType.Columns)
		{
			//Regarder chaque ligne pour le dataSerie
			for(SwingDataRow dataRow : dataTable.rows)
			{
				// A missing key column or a null field gives "". An entry is still added, so keys,
				// labels and colors stay aligned by index.
				this.primaryKeyValues.add(this.columnNamePrimaryKey==null || dataRow.fieldIsNullByName(this.columnNamePrimaryKey)==true ? "" : dataRow.fieldValueAsStringByName(this.columnNamePrimaryKey));
				this.labels.add(dataRow.fieldIsNullByName(this.columnNameLabel)==true ? "" : dataRow.fieldValueAsStringByName(this.columnNameLabel));	
				
				//Ajouter la couleur
				this.addDataColor(colorIndex++);
			}
		}
		else if(chartDataRepresentationType==SwingChartDataRepresentationType.Lines)
		{
			// Both rows are fetched before the loop. An index past the row count throws before
			// anything is added, the catch below logs it, and the lists stay empty.
			SwingDataRow primaryKeyRow=lineIndexPrimaryKey > -1 ? dataTable.rows.get(lineIndexPrimaryKey) : null;
			SwingDataRow labelRow=lineIndexLabel > -1 ? dataTable.rows.get(lineIndexLabel) : null;

			//Regarder chaque colonne pour le dataSerie
			for(SwingDataColumn dataColumn : dataTable.columns)
			{
				// With no key row, the column name is the key.
				this.primaryKeyValues.add(primaryKeyRow!=null ? primaryKeyRow.fieldValueAsStringByName(dataColumn.getColumnName()) : dataColumn.getColumnName());
				this.labels.add(labelRow!=null ? labelRow.fieldValueAsStringByName(dataColumn.getColumnName()) : dataColumn.getColumnName());	
				
				//Ajouter la couleur
				this.addDataColor(colorIndex++);
			}	
		}
	}
	catch (Exception ex)
	{Log.e("SwingMobile", "[SwingChartCategory]{loadData}", ex);}}

	/**
	 * Ajouter une couleur a la liste
	 * @param colorIndex
	 */
	private void addDataColor(int colorIndex)
	{ 
		//Variables
		String colorString=null;
		// Theme keys are numbered from 1. For example, colorIndex 0 reads "Category.Color1" and
		// colorIndex 2 reads "Category.Color3".
		int dataColor;
		
		//Trouver la couleur (Theme control)
		if(this.themeControl!=null)
			colorString=themeControl.controlParameter(String.format("Category.Color%d", colorIndex+1));

		//Utiliser la couleur du theme si elle existe
		if(colorString==null || colorString.isEmpty()==true)
			dataColor=getRandomColor();		//Generer une couleur aleatoire

		else
			dataColor=SwingConvert.stringToUIColor(colorString);

		//Ajouter la couleur
		this.dataColors.add(dataColor);
	}

	/**
	 * Generer une couleur aleatoire
	 */
	private int getRandomColor(){return Color.rgb((int)(Math.random()*256), (int)(Math.random()*256), (int)(Math.random()*256));}

	/**
	 * Retourner la couleur a l'index specifie (Si cela est possible)
	 * @param index
	 */
	public int getColorForDataAtIndex(int index)
	{
		// Returns -1 when index is past the end of the list. As a color int, -1 is 0xFFFFFFFF,
		// which is opaque white.
		if(this.dataColors.size() > index)
			return this.dataColors.get(index);
		else
			return -1;
	}

	/**
	 * Retourner les proprietes de la class
	 */
	public String description()
	{
		//Ajouter l'entete
		StringBuilder descriptionBuild=new StringBuilder(">> SwingChartCategory :\n");

		//Ajouter les parametres
		descriptionBuild.append(String.format("categoryName = %s\n", this.categoryName));
		// Only the settings are printed. Loaded keys, labels and colors are not.
		descriptionBuild.append(String.format("columnNamePrimaryKey = %s\n", this.columnNamePrimaryKey));
		descriptionBuild.append(String.format("lineIndexPrimaryKey = %s\n", this.lineIndexPrimaryKey));
		descriptionBuild.append(String.format("columnNameLabel = %s\n", this.columnNameLabel));
		descriptionBuild.append(String.format("lineIndexLabel = %s\n", this.lineIndexLabel));
		descriptionBuild.append(String.format("horizontalDisplay = %s\n", horizontalDisplay ? "1" : "0"));	

		return descriptionBuild.toString();
	}

	/**
	 * Definir les valeurs des cles primaires
	 * @param primaryKeyValues
	 */
	public void setPrimaryKeyValues(ArrayList<String> primaryKeyValues){this.primaryKeyValues=primaryKeyValues;}

	/**
	 * Definir l'identifiant de la colonne Primary Key
	 * @param columnNamePrimaryKey
	 */
	public void setColumnNamePrimaryKey(String columnNamePrimaryKey){this.columnNamePrimaryKey=columnNamePrimaryKey;}
	
	/**
	 * Definir l'identifiant de la colonne Label
	 * @param columnNameLabel
	 */
	public void setColumnNameLabel(String columnNameLabel){this.columnNameLabel=columnNameLabel;}

	/**
	 * Definir l'identifiant de la ligne Label qui doit etre utilise
	 * @param lineIndexLabel
	 */
	public void setLineIndexLabel(int lineIndexLabel){this.lineIndexLabel=lineIndexLabel;}

	/**
	 * Definir l'identifiant de la ligne Key qui doit etre utilise
	 * @param lineIndexPrimaryKey
	 */
	public void setLineIndexPrimaryKey(int lineIndexPrimaryKey){this.lineIndexPrimaryKey=lineIndexPrimaryKey;}

	/**
	 * Definir les couleurs
	 * @param dataColors
	 */
	public void setDataColors(ArrayList<Integer> dataColors){this.dataColors=dataColors;}

	/**
	 * Ajouter le theme control
	 * @param themeControl
	 */
	public void setThemeControl(SwingUIThemeControl themeControl){this.themeControl=themeControl;}

	/**
	 * Definir le text de la category
	 * @param categoryName
	 */
	public void setCategoryName(String categoryName){this.categoryName=categoryName;}
	
	/**
	 * Definir la valeur qui deifnit si l'affichage des donnees est horizontal ou non (Pour les camemberts)
	 * @param horizontalDisplay
	 */
	public void setHorizontalDisplay(boolean horizontalDisplay){this.horizontalDisplay=horizontalDisplay;}

	/**
	 * These return the live lists, not copies. The next loadData clears the same objects, so a
	 * caller's reference is emptied too.
	 */
	public ArrayList<String> getPrimaryKeyValues(){return primaryKeyValues;}
	public ArrayList<String> getLabels(){return labels;}
	public String getColumnNamePrimaryKey(){return columnNamePrimaryKey;}
	public String getColumnNameLabel(){return columnNameLabel;}
	public int getLineIndexLabel(){return lineIndexLabel;}
	public int getLineIndexPrimaryKey(){return lineIndexPrimaryKey;}
	public ArrayList<Integer> getDataColors(){return dataColors;}
	public SwingUIThemeControl getThemeControl(){return themeControl;}
	public String getCategoryName(){return categoryName;}
	public boolean isHorizontalDisplay(){return horizontalDisplay;}
}
