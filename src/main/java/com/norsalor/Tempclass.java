/*
 * Declares an empty public class with no fields or methods.
 */
package com.norsalor;

public class Tempclass {
}
