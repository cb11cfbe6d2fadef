/*
 * Wraps one Child, as each element of ParentChildDetailModel.relatives.
 */
package com.allemex.model;

class Relatives {
public Child child;
}
