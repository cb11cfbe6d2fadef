package com.allemex.model;

/**
 * One row of the navigation drawer: its title and icon resource.
 */
public class NavDrawerItem {
public String title;
/**
 * A drawable resource id, passed to setImageResource.
 */
public int icon;

public NavDrawerItem(String title, int icon) {
	this.title = title;
	this.icon = icon;
}
}
