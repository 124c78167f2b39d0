package oblaVex.swingStudioPlayer.swingStudioPlayerTab;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.LayerDrawable;
import android.widget.Button;

import oblaVex.swingUITheme.SwingUITheme;
import oblaVex.swingUITheme.SwingUIThemeControl;
import oblaVex.swingUtils.SwingConvert;
import oblaVex.swingUtils.swingFonts.SwingFontManager;

/**
 * Tab button whose background shows the selection. The standard design swaps between two colors,
 * while the Weavy design uses a layer with a colored bottom border.
 */
public class SwingStudioPlayerTabButton extends Button {

	// ********************************
    // Proprietà
    // ********************************
	private boolean        designWeavy;
	private int            unselectedColor;
	private int            selectedColor;
	private int            borderLineHeight = 0;
	private int            borderLineColor  = 0;
    private LayerDrawable bottomBorder;

    
	
    // ********************************
    // Costruttore
    // ********************************
	/**
	 * <b>SwingStudioPlayerTabButton</b><br>
	 * Inizializzo il Pulsante
	 * 
	 * @param context	 	Contesto
	 * @param uiTheme 	    Tema UI
	 *
	 */
	public SwingStudioPlayerTabButton(Context context, SwingUITheme uiTheme) {
		super(context);
		
		// Rendo parametrico il modo in cui le cartelle
		// vengono visualizzate
		designWeavy      = uiTheme.isDesignWeavy();
		
		// Per prima cosa recupero i colori
		SwingUIThemeControl swingTabSelector = uiTheme.themeControl("StudioPlayerTabSelector");
		unselectedColor  = SwingConvert.stringToUIColor(swingTabSelector.controlParameter("SegmentedTabSelector.BackgroundColor"),Color.GRAY);
		selectedColor    = SwingConvert.stringToUIColor(swingTabSelector.controlParameter("SegmentedTabSelector.SelectedColor"),Color.DKGRAY);
		
		// Se usiamo il design Weavy, imposto anche il bordino
		if (designWeavy) {
			// Border color and height fall back to 0 when the theme lacks them. The border layer
			// is built only in the Weavy design.
			borderLineColor  = SwingConvert.stringToUIColor(swingTabSelector.controlParameter( "SegmentedTabSelector.Borderline"), 0);
			borderLineHeight = SwingConvert.stringToInteger(swingTabSelector.controlParameter("SegmentedTabSelector.Borderline.Height"),0);
			
			// creo un layer che ha colore di sfondo standard e bordino inferiore colorato
			bottomBorder = uiTheme.getBorders(unselectedColor, borderLineColor, 0,0,0,SwingConvert.dpValueOf(borderLineHeight, context));
		}
		
		// Il font
		String tabSelectorFontName  = swingTabSelector.controlParameter("SegmentedTabSelector.FontName", uiTheme.isDesignWeavy()?"OpenSans-SemiBold":"Helvetica-Bold");
		// The default font depends on the design: OpenSans-SemiBold for Weavy and Helvetica-Bold
		// otherwise.
		this.setTypeface(SwingFontManager.getFont(tabSelectorFontName, this.getContext()));
		
		// E i colori
		this.setTextColor(SwingConvert.stringToUIColor(swingTabSelector.controlParameter("SegmentedTabSelector.FontColor"),Color.WHITE));
		
		// Font della Text Bar
		this.setTextSize(SwingConvert.spFontSize(SwingConvert.stringToInteger(swingTabSelector.controlParameter( "SegmentedTabSelector.FontSize"), 11)));
		
		// Evitare problemi di Padding tra elementi contigui
		this.setSingleLine(true);
		// The button starts with the unselected look, and setSelected must be called to show the
		// selected one.
		this.setBackgroundColor(unselectedColor);
	  	this.setPadding(0, 0, 0, 0);
	}



    // ********************************
    // Metodi Pubblici
    // ********************************
    /**
     * <b>setSelected</b><br>
     * Imposta la Cartella Selezionata.
     *
     * @param isSelected Cartella Selezionata
     *
     */        
	@Override
	public void setSelected(boolean isSelected) {
		if (isSelected) {
			if (designWeavy) {
				// bottomBorder exists only when designWeavy was true in the constructor, and
				// designWeavy is set only there, so this branch always has a border layer to show.
				setBackgroundColor(Color.TRANSPARENT);
				setBackgroundDrawable(bottomBorder);
			}
			else {
				setBackgroundColor(selectedColor);
			}
		}
		// Se NON selezionato
		else {
			if (designWeavy) {
				// The border layer is removed before the plain color is applied, so an unselected
				// Weavy tab shows no bottom line.
				setBackgroundDrawable(null);
				// setto il colore di background default 
				setBackgroundColor(unselectedColor);
			}
			else {
				setBackgroundColor(unselectedColor);
			}
		}
	}
}
