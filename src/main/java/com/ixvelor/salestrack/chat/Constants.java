/*
 * Declares an empty public class with no fields or methods.
 */
package com.ixvelor.salestrack.chat;

public class Constants {}
