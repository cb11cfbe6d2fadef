/*
 * Parent profile holding contact details, its daycare and relative entries.
 */
package com.allemex.model;

public class ParentChildDetailModel {
public String name;
public String address;
public String mobile;
public String email;

public DayCare day_care;
public Relatives[] relatives;

}
