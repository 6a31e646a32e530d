/*
 * Callback that receives a Scene when its state changes.
 */
package com.torvelin.interfaces;

import com.torvelin.bean.Scene;

/**
 * 情景状态
 */
public interface SceneListener {

	void OnSceneStateChanged(Scene scene);

}
