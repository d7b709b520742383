/*
 * Declares an empty class with no members.
 */
package com.obsalia.utils;

public class Tools {
}
