/*
 * Plain holder of a scene's record id, trigger mode, scene ID and scene number, plus a static
 * lookup that turns an action-type word into a LinkageActionType code.
 */
package com.torvelin.bean;

/**
 * 场景的编号
 *
 */
public class SceneNumber
{
	private int id;
	private int triggerMode;
	private int sceneID;
	private int sceneNO;
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getTriggerMode() {
		return triggerMode;
	}
	public void setTriggerMode(int triggerMode) {
		this.triggerMode = triggerMode;
	}
	public int getSceneID() {
		return sceneID;
	}
	public void setSceneID(int sceneID) {
		this.sceneID = sceneID;
	}
	public int getSceneNO() {
		return sceneNO;
	}
	public void setSceneNO(int sceneNO) {
		this.sceneNO = sceneNO;
	}
	
	/**
	 * Matching is exact and case-sensitive: "Alarm" gives Alarming, "undefence" gives Disarming,
	 * and any other word gives -1. A null argument throws NullPointerException at the first equals
	 * call.
	 */
	public static int getTriggerMode(String actionType) {
		return actionType.equals("Up") ? LinkageActionType.Up.value() : actionType.equals("Down") ? LinkageActionType.Down.value()
				: actionType.equals("Alarm") ? LinkageActionType.Alarming.value() : actionType.equals("undefence") ? LinkageActionType.Disarming.value()
						: actionType.equals("Induction") ? LinkageActionType.Induction.value():
							actionType.equals("Delay") ? LinkageActionType.Delay.value() :-1;
	}
}
