/*
 * Declares an empty class in the utils package, with no members.
 */
package com.obsalia.utils;

public class AUtils {
}
