/*
 * Pairs two int values for one side menu entry; they are fixed at construction and read-only
 * afterwards.
 */
package com.quaviza.model;

/**
 * 侧边栏菜单Model
 * 
 */
public class SideMenuModel {

	private int menuString;
	private int menuIcon;

	public SideMenuModel(int menuString, int menuIcon) {
		this.menuString = menuString;
		this.menuIcon = menuIcon;
	}

	public int getMenuString() {
		return menuString;
	}

	public int getMenuIcon() {
		return menuIcon;
	}

}
