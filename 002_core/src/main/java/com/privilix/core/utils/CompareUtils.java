/*
 * Treats two objects as equal when their hash codes match. A null argument throws
 * NullPointerException.
 */
package com.privilix.core.utils;

public class CompareUtils {
	public static boolean compareValue(Object src,Object dest){
		return src.hashCode() == dest.hashCode();
	}
}
