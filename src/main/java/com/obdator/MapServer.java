/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.obdator;

public class MapServer {
}
