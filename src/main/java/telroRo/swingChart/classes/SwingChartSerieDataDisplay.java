package telroRo.swingChart.classes;

import android.graphics.Typeface;

/**
 * Text to draw for one serie point, together with its font, size, colors and alignment. textColor,
 * serieColor and displayAlignmentType have no setters, so only the constructor sets them.
 */
public class SwingChartSerieDataDisplay 
{
	private String serieCode;
	private String primaryKey;
	private Typeface font;
	private int textSize;
	/**
	 * A plain int, unlike the nullable Integer in SwingChartSerie, so the constructor must always
	 * be given a color.
	 */
	private int textColor;
	private int serieColor;
	private String text;
	private SwingChartDisplayAlignmentType displayAlignmentType;
	
	/**
	 * Instacier la class SwingChartSerieDataDisplay
	 * @param serieCode
	 * @param primaryKey
	 * @param font
	 * @param textSize
	 * @param textColor
	 * @param serieColor
	 * @param text
	 * @param displayAlignmentType
	 */
	public SwingChartSerieDataDisplay(String serieCode, String primaryKey, Typeface font, int textSize, int textColor, int serieColor, String text, SwingChartDisplayAlignmentType displayAlignmentType)
	{
		this.serieCode=serieCode;
		this.primaryKey=primaryKey;
		this.font=font;
		this.textSize=textSize;
		this.textColor=textColor;
		this.serieColor=serieColor;
		this.text=text;
		this.displayAlignmentType=displayAlignmentType;
	}
	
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
	 * Definir la police du texte
	 * @param font
	 */
	public void setFont(Typeface font){this.font=font;}
	
	/**
	 * Definir la taille du texte
	 * @param textSize
	 */
	public void setTextSize(int textSize){this.textSize=textSize;}
	
	/**
	 * Definir le texte a afficher
	 * @param text
	 */
	public void setText(String text){this.text=text;}
	
	public String getSerieCode(){return serieCode;}
	public String getPrimaryKey(){return primaryKey;}
	public Typeface getFont(){return font;}
	public int getTextSize(){return textSize;}
	public int getTextColor(){return textColor;}
	public int getserieColor(){return serieColor;}
	public String getText(){return text;}
	public SwingChartDisplayAlignmentType getDisplayAlignmentType(){return displayAlignmentType;}
}
