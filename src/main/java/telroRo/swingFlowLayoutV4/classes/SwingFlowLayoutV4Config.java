/*
 * Holds the flow layout orientation read from XML and pushes it onto a SwingFlowLayoutV4. The
 * constructor runs SwingFlowLayoutV4XmlParser, which calls back setOrientationType and the
 * inherited setModelVersion. applyConfig must come after that so it applies the parsed value.
 */
package telroRo.swingFlowLayoutV4.classes;

import android.util.Log;

import telroRo.swingControl.classes.SwingControlConfig;
import telroRo.swingFlowLayoutV4.forms.SwingFlowLayoutOrientationType;
import telroRo.swingFlowLayoutV4.forms.SwingFlowLayoutV4;

/**
 * <h1>SwingFlowLayoutConfig</h1>
 *
 * <p>
 *     Keeps and manage flowLayout configuration.
 * </p>
 */

public class SwingFlowLayoutV4Config extends SwingControlConfig {

    private SwingFlowLayoutOrientationType orientation;

    public SwingFlowLayoutV4Config(String xmlFileData) {
        // Only parse when there is xml configuration data.
        if (xmlFileData != null && !xmlFileData.isEmpty()) {
            // Parse the configuration data.
            SwingFlowLayoutV4XmlParser xmlParser = new SwingFlowLayoutV4XmlParser(xmlFileData, this);
            // A failed parse is only logged, so any values set before the error stay in place.
            if (!xmlParser.parseXmlData()) {
                Log.e("SwingFlowLayout", "Error loading configuration");
            }
        }
    }

    public void setOrientationType(SwingFlowLayoutOrientationType orientationType) {
        this.orientation = orientationType;
    }

    public void applyConfig(SwingFlowLayoutV4 flowLayout) {
        flowLayout.setOrientation(orientation);
    }
}
