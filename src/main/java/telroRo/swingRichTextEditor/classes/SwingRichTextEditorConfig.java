/*
 * Holds rich text box settings read from an XML string and applies some of them to a display view.
 * The constructor hands non-empty XML to SwingRichTextEditorXmlParser, which writes into this same
 * object while parsing. A parse failure is only logged, so the field defaults stay in place.
 * applyConfig runs afterwards and gives the display view's inner editor fixed padding and the
 * stored placeholder.
 */
package telroRo.swingRichTextEditor.classes;

import android.graphics.Color;
import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingRichTextEditor.forms.SwingRichTextDisplayView;

public class SwingRichTextEditorConfig extends SwingControlConfig{
    private String htmlContent = "";
    private String placeHolder = "";
    private int fontColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * Read back through getDisplayMode; it stays Automatic unless a Config element inside a
     * TextBox element is parsed.
     */
    private SwingRichTextBoxDisplayMode displayMode = SwingRichTextBoxDisplayMode.Automatic;

    /**
     * Config of rich text editor
     * @param xmlData XML configuration data
     */
    public SwingRichTextEditorConfig(String xmlData){
        // Parse the configuration
        if(xmlData != null && xmlData.length() > 0){
            SwingRichTextEditorXmlParser parser = new SwingRichTextEditorXmlParser(xmlData, this);
            if(parser.parseXmlData() == false){
                Log.e("SwingMobile", "[SwingDynamicFieldsConfig]{SwingDynamicFieldsConfig} Error loading configuration");
            }
        }
    }

    public void applyConfig(SwingRichTextDisplayView displayView){
        displayView.getDisplayView().setPadding(10, 10, 10, 10);
        displayView.getDisplayView().setPlaceholder(placeHolder);
    }


    //set & get

    public void setHtmlContent(String htmlContent) {
        this.htmlContent = htmlContent;
    }

    public void setDisplayMode(SwingRichTextBoxDisplayMode displayMode){
        this.displayMode = displayMode;
    }
    public SwingRichTextBoxDisplayMode getDisplayMode(){ return this.displayMode;}
}
