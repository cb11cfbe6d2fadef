/*
 * Plain data holder for one child: name, gender, classroom and numeric id.
 */
package com.allemex.model;

class Child {
public String name;
public String gender;
public String classroom;
public int id;
}
