/*
 * Declares the refresh hook that a screen implements to redisplay its data.
 */
package app.reserve.ui;

public interface ReloadTarget {
	/** 画面表示を更新する */
	public void reload();
}
