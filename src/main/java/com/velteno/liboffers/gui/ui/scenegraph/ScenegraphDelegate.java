package com.velteno.liboffers.gui.ui.scenegraph;

/**
 * Told of the node the scene graph made for it.
 */
public interface ScenegraphDelegate {
    void OnNodeAdded(SceneNode node);
}
