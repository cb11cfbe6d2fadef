package com.allemex.model;

/**
 * A form of the forms list: its name, description and page path.
 */
public class FormListModel {
public String name;
public String desc;
public String url;

/**
 * Stores the three values as given, null included.
 */
public FormListModel(String name, String desc, String url) {
	this.name = name;
	this.desc = desc;
	this.url = url;
}
}
