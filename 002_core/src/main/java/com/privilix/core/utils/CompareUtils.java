package com.privilix.core.utils;

public class CompareUtils {
	/**
	 * Equal hash codes count as a match. A null argument throws NullPointerException.
	 */
	public static boolean compareValue(Object src,Object dest){
		int hash1 = src.hashCode();
		int hash2 = dest.hashCode();
		return hash1 == hash2;
	}
}
