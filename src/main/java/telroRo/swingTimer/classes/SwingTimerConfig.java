package telroRo.swingTimer.classes;

import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingTimer.forms.SwingTimer;

public class SwingTimerConfig extends SwingControlConfig {

    private int interval;

    /**
     * Constructeur
     * @param xmlConfig le xml à analyser
     */
    public SwingTimerConfig(String xmlConfig) {
        // Null or empty XML parses nothing and leaves interval at 0; applyConfig then passes 0,
        // which SwingTimer.setInterval turns into 1.
        if (xmlConfig!=null && xmlConfig.length()>0) {
            SwingTimerXmlParser xmlParser;

            // Try to get the config as an XML
            xmlParser = new SwingTimerXmlParser(xmlConfig, this);
            // A failed parse is only logged, and values set before the failure are kept.
            if (!xmlParser.parseXmlData()) {
                Log.e("SwingTimerConfig", "Error loading configuration");
            }
        }
    }

    public int getInterval() {
        return interval;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    /**
     * Configuration du control
     * @param control control à configurer
     */
    public void applyConfig(SwingTimer control) {
        control.setInterval(interval);
    }


}
