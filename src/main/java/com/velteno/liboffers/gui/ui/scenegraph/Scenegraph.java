package com.velteno.liboffers.gui.ui.scenegraph;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.velteno.liboffers.utils.OffersLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every node on screen, updated and drawn in the order they were added. Nodes may be created and
 * removed while the graph updates: new ones join before the next update, removed ones leave after
 * the update that removed them.
 */
public class Scenegraph {
    private static final String LOG_TAG = "OffersScenegraph";
    private static Scenegraph ourInstance = new Scenegraph();

    private final List<SceneNode> nodes = new ArrayList<SceneNode>();
    private final List<SceneNode> addedNodes = new ArrayList<SceneNode>();

    public static Scenegraph getInstance() {
        return ourInstance;
    }

    private Scenegraph() {
    }

    public SceneNode createNode(String className, boolean addToScenegraph, HashMap<String, Object> data, Context context) {
        return createNode(className, addToScenegraph, data, context, null);
    }

    /**
     * Builds the node of that class through its (Context) constructor and hands it its data.
     */
    public SceneNode createNode(String className, boolean addToScenegraph, HashMap<String, Object> data, Context context,
                                ScenegraphDelegate delegate) {
        SceneNode node;
        try {
            node = (SceneNode) Class.forName(className).getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            throw new IllegalStateException("Failed to create scene node " + className, e);
        }
        node.initWithData(data);
        if (addToScenegraph) {
            synchronized (addedNodes) {
                addedNodes.add(node);
            }
        }
        if (delegate != null) {
            delegate.OnNodeAdded(node);
        }
        OffersLog.d(LOG_TAG, "Created node " + node);
        return node;
    }

    public synchronized void update(double timestep, double nominalTimestepFactor) {
        joinAddedNodes();
        for (SceneNode node : new ArrayList<SceneNode>(nodes)) {
            node.update(timestep, nominalTimestepFactor);
        }
        for (SceneNode node : new ArrayList<SceneNode>(nodes)) {
            if (node.isRemoved()) {
                nodes.remove(node);
                node.shutdown();
            }
        }
    }

    public synchronized void draw(float[] projectionMatrix, boolean projectionMatrixChanged) {
        for (SceneNode node : nodes) {
            node.draw(projectionMatrix, projectionMatrixChanged);
        }
    }

    /**
     * The topmost node, the last drawn, gets the touch first.
     */
    public synchronized boolean touchEvent(MotionEvent event, View view) {
        joinAddedNodes();
        for (int i = nodes.size() - 1; i >= 0; i--) {
            if (nodes.get(i).touchEvent(event, view)) {
                return true;
            }
        }
        return false;
    }

    public synchronized void recreateAssetsForAllNodes() {
        for (SceneNode node : nodes) {
            node.recreateAssets();
        }
    }

    /**
     * The nodes of that class, including ones not yet updated.
     */
    public synchronized <T> List<T> nodesOfClass(Class<T> nodeClass) {
        joinAddedNodes();
        List<T> found = new ArrayList<T>();
        for (SceneNode node : nodes) {
            if (nodeClass.isInstance(node) && !node.isRemoved()) {
                found.add(nodeClass.cast(node));
            }
        }
        return found;
    }

    public synchronized void removeAllNodes() {
        joinAddedNodes();
        for (SceneNode node : nodes) {
            node.shutdown();
        }
        nodes.clear();
    }

    private void joinAddedNodes() {
        synchronized (addedNodes) {
            nodes.addAll(addedNodes);
            addedNodes.clear();
        }
    }
}
