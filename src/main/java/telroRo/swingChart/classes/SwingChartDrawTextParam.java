package telroRo.swingChart.classes;

/**
 * Text for one data point. The point is identified by serie code and primary key. Every field
 * stays null until it is set.
 */
public class SwingChartDrawTextParam 
{
	/*
	 * (non-Javadoc)
	 * Le code de la serie
	 */
	private String serieCode;
	
	/*
	 * (non-Javadoc)
	 * La cle primaire
	 */
	private String primaryKey;
	
	/*
	 * (non-Javadoc)
	 * Le text du display
	 */
	private String text;
	
	/**
	 * Definir le code de la serie
	 * @param serieCode
	 */
	public void setSerieCode(String serieCode){this.serieCode=serieCode;}
	
	/**
	 * Definir la cle primaire
	 * @param primaryKey
	 */
	public void setPrimaryKey(String primaryKey){this.primaryKey=primaryKey;}
	
	/**
	 * Definir le texte a afficher
	 * @param text
	 */
	public void setText(String text){this.text=text;}
	
	public String getSerieCode(){return serieCode;}
	public String getPrimaryKey(){return primaryKey;}
	public String getText(){return text;}
}
