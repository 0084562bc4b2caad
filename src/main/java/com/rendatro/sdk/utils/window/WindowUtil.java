/*
 * Declares an empty class with no fields or methods.
 */
package com.rendatro.sdk.utils.window;

public class WindowUtil {

}
