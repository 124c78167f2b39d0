package telroRo.swingChart.classes;

import java.util.ArrayList;

import telroRo.swingControl.classes.SwingControlConfig;

import oblaVex.swingUtils.SwingConvert;

/**
 * Settings for one chart control: the query, the data layout, the category and the series. The
 * series list is only created by addSerie or setSeries.
 */
public class SwingChartConfig extends SwingControlConfig
{
	/*
	 * (non-Javadoc)
	 * La requete SQL
	 */
	private String sqlQuery;
	
	/*
	 * (non-Javadoc)
	 * Le type de representation des donnees
	 */
	private SwingChartDataRepresentationType dataRepresentationType;
	
	/*
	 * (non-Javadoc)
	 * Charger automatiquement les valeurs
	 */
	private boolean autoLoad;
	
	/*
	 * (non-Javadoc)
	 * Les elements du chart, (series de valeurs)
	 */
	private ArrayList<SwingChartSerie> series;
	
	/*
	 * (non-Javadoc)
	 * L'element du chart, (category)
	 */
	private SwingChartCategory category;
	
	/*
	 *** Parametres avance ***
	 */
	
	/*
	 * (non-Javadoc)
	 * Cette valeur deifnit si les series de valeurs doivent etre cummulees
	 */
	private boolean cumulateSeries;
	
	/*
	 * (non-Javadoc)
	 * Cette valeur deifnit s'il faut cacher ou non la legende
	 */
	private boolean hideLegend;
	
	/**
	 * Ajouter une serie de donnees
	 * @param serie
	 */
	public void addSerie(SwingChartSerie serie)
	{
		//Instancier la liste si elle ne l'est pas
		if(this.series==null)
			this.series=new ArrayList<SwingChartSerie>();
		
		//Ajouter la serie
		this.series.add(serie);
	}
	
	/**
	 * Retourner les proprietes de la class
	 */
	@Override
	public String description()
	{
		//Ajouter l'entete
		StringBuilder descriptionBuild=new StringBuilder(">> SwingChartConfig :\n");
		
		//Ajouter les parametres
		descriptionBuild.append(String.format("sqlQuery = %s\n", this.sqlQuery));
		// The category and each serie append their own description blocks after these lines, so
		// the output is nested.
		descriptionBuild.append(String.format("dataRepresentationType = %s\n", SwingConvert.chartDataRepresentationTypeToString(this.dataRepresentationType)));
		descriptionBuild.append(String.format("sqlQuery = %b\n", this.autoLoad));		
		
		//Categorie
		if(this.category!=null)
			descriptionBuild.append(this.category.description());
		else
			descriptionBuild.append("category = No category defined\n");	
		
		//Series
		if(this.series!=null)
		{
			//Parcourir les series
			for(SwingChartSerie serie : this.series)
				descriptionBuild.append(serie.description());
		}
		else
			descriptionBuild.append("series = No serie defined\n");	
		
		// When no category or series exist, the text says so instead of leaving them out.
		return descriptionBuild.toString();
	}
		
	/**
	 * Definir les series de donnees
	 * @param series
	 */
	public void setSeries(ArrayList<SwingChartSerie> series){this.series=series;}
	
	/**
	 * Definir la categorie
	 * @param category
	 */
	public void setCategory(SwingChartCategory category){this.category=category;}
	
	/**
	 * Definir la requet d'extraction (SQL)
	 * @param sqlQuery
	 */
	public void setSqlQuery(String sqlQuery){this.sqlQuery=sqlQuery;}
	
	/**
	 * Definir le type de representation des donnees (Colones ou Lignes)
	 * @param dataRepresentationType
	 */
	public void setDataRepresentationType(SwingChartDataRepresentationType dataRepresentationType){this.dataRepresentationType=dataRepresentationType;}
	
	/**
	 * Definir si les donnees seront automatiquement chargees ou non
	 * @param autoLoad
	 */
	public void setAutoLoad(boolean autoLoad){this.autoLoad=autoLoad;}
		
	/**
	 * Returns null until addSerie or setSeries has been called.
	 */
	public ArrayList<SwingChartSerie> getSeries(){return series;}
	/**
	 * May be null. description() handles that case, but callers must check for it.
	 */
	public SwingChartCategory getCategory(){return category;}
	public String getSqlQuery(){return sqlQuery;}
	/**
	 * Chooses the branch that SwingChartCategory.loadData and SwingChartSerie.loadData use:
	 * Columns gives one point per row, Lines gives one point per column.
	 */
	public SwingChartDataRepresentationType getDataRepresentationType(){return dataRepresentationType;}
	public boolean isAutoLoad(){return autoLoad;}
		
	/*
	 *** Propriete avance ***
	 */
	
	/**
	 * Retourner la valeur qui deifnit si les series de valeurs doivent etre cummulees
	 */
	public boolean isCumulateSeries(){return cumulateSeries;}
	
	/**
	 * Definir la valeur qui deifnit si les series de valeurs doivent etre cummulees
	 * @param cumulateSeries
	 */
	public void setCumulateSeries(boolean cumulateSeries){this.cumulateSeries=cumulateSeries;}

	/**
	 * Retourner s'il faut cacher ou non la legende
	 */
	public boolean isHideLegend(){return hideLegend;}
	
	/**
	 * Definir s'il faut cacher ou non la legende
	 * @param hideLegend
	 */
	public void setHideLegend(boolean hideLegend){this.hideLegend=hideLegend;}
}
