/*
 * Callback reporting a newly chosen shape tool by its type and name.
 */
package telroRo.swingImageEditor.forms.toolbars;

import telroRo.swingImageEditor.forms.SwingImageEditorViewV5;

public interface SwingImageEditorShapeSettingsListener {

    public void shapeToolHasChanged(SwingImageEditorViewV5.BottomBarToolTypeEnum type, String name);
}
