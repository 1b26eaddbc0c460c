/*
 * Static emptiness checks on arbitrary objects. Null always counts as empty. Each check looks only
 * at the top-level length or size and never at the contents.
 */
package cn.com.velsavo.gintf.api.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

public class ObjectUtils {
	
	
	/**
	 * Returns true only for null or a zero-length String. Any other object, including a string of
	 * spaces, gives false.
	 */
	public static boolean isNullOrEmptyString(Object o){
		boolean result = true;
		if (o!=null){
			if (o instanceof String){
				String str = (String)o;
				if (str.length()==0){
					return result;
				}
			}
			result = false;
		}
		return result;
	}
	
	public static boolean isEmpty(Object o){
		boolean result = true;
		if (o!=null){
			if (o instanceof String){
				String str = (String)o;
				if (str.length()==0){
					return result;
				}
			}else if (o instanceof Collection<?>){
				Collection<?> collection = (Collection<?>)o;
				if (collection.isEmpty()){
					return result;
				}
			}else if (o.getClass().isArray()){
				if (Array.getLength(o)==0){
					return result;
				}
			}else if (o instanceof Map<?,?>){
				Map<?,?> map = (Map<?,?>)o;
				if (map.isEmpty()){
					return result;
				}
			}else{
				// Objects that are not a String, Collection, array or Map are never empty once
				// they are non-null.
				return false;
			}
			result = false;
		}
		return result;
	}
	
	public static boolean isNotEmpty(Object c) throws IllegalArgumentException{
		return !isEmpty(c);
	}

}
