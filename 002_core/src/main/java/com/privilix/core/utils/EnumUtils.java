/*
 * Reflective lookups over enum classes: by constant name, as a name-keyed map, as a list, or by
 * the code or label of EnumType constants. All listing goes through EnumSet.allOf, so iteration
 * follows declaration order.
 */
package com.privilix.core.utils;

import com.privilix.core.enums.EnumType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.LinkedMap;

public class EnumUtils {
	
	public static Enum getEnum(Class enumClass,String token){
		// Throws IllegalArgumentException when no constant has that exact name.
		return Enum.valueOf(enumClass,token);
	}
	
	public static Map getEnumMap(Class enumClass){
		// LinkedMap keeps the constants in declaration order, keyed by name().
		Map map=new LinkedMap();
		Iterator itr=iterator(enumClass);
		while(itr.hasNext()){
			Enum enm=(Enum)itr.next();
			map.put(enm.name(), enm);
		}
		return map;
	}
	
	public static List getEnumList(Class enumClass){
		return new ArrayList(EnumSet.allOf(enumClass));
	}
	
	public static Iterator iterator(Class enumClass){
		return getEnumList(enumClass).iterator();
	}

	/**
	 * Linear scan that returns the first constant whose label equals the argument, or null if none
	 * matches. The constants must implement EnumType, or the cast throws ClassCastException.
	 */
	public static EnumType getEnumByLabel(Class enumClass,String label){
		Iterator iter=iterator(enumClass);
		while(iter.hasNext()){
			EnumType vt=(EnumType)iter.next();
			if(vt.getLabel().equals(label)){
				return vt;
			}
		}
		return null;
	}
	
	public static EnumType getEnumByCode(Class enumClass,String code){
        Iterator iter=iterator(enumClass);
        while(iter.hasNext()){
            EnumType vt=(EnumType)iter.next();
            // Comparison is exact string equality. A null code returns null.
            if(vt.getCode().equals(code)){
                return vt;
            }
        }
        return null;
    }   
}
