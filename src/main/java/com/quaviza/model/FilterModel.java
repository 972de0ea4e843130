/*
 * One node of a filter tree: a name, a value, a hasChild flag and a list of child nodes, all set
 * by callers.
 */
package com.quaviza.model;

import java.util.ArrayList;

/**
 * 筛选条件Model
 * 
 */
public class FilterModel {

	private String filterName;
	private String filterValue;
	/**
	 * Set separately; nothing here keeps it in step with filterModels.
	 */
	private boolean hasChild;
	/**
	 * Child conditions; empty, never null, when there are none.
	 */
	private ArrayList<FilterModel> filterModels = new ArrayList<FilterModel>();

	public String getFilterName() {
		return filterName;
	}

	public void setFilterName(String filterName) {
		this.filterName = filterName;
	}

	public String getFilterValue() {
		return filterValue;
	}

	public void setFilterValue(String filterValue) {
		this.filterValue = filterValue;
	}

	public boolean isHasChild() {
		return hasChild;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

	/**
	 * Returns the list itself, so children are added through it.
	 */
	public ArrayList<FilterModel> getFilterModels() {
		return filterModels;
	}

}
