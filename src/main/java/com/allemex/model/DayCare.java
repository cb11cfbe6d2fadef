/*
 * Daycare details whose fields take JSON values by matching names; Gson maps "no_of_child" to
 * noOfChild.
 */
package com.allemex.model;

import com.google.gson.annotations.SerializedName;

public class DayCare {
public String name;
public String address;
public String website;
public String latitude;
public String longitude;
public String phone;
public String logo;
public String mission_statement;
@SerializedName("no_of_child")
public int    noOfChild;
}
