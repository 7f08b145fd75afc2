/*
 * Thin reflection helpers that find classes, public fields and public static methods by name; for
 * the exceptions they catch, they log or print the error and go on, returning null where no result
 * was obtained.
 */
package oms.ods;

import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Reflector {

	public static final String tag = "Reflector";

	/**
	 * Uses getField, so only public fields, inherited ones included, are found; a missing name
	 * prints the exception and returns null, which looks the same as a field that holds null.
	 */
	public static Object getFiledValue(Object obj, String objValue) {	
		Object res = null;
		Class c = obj.getClass();	
		Field f;		
		try {			
			f = c.getField(objValue);			
			res = f.get(obj);		
		} catch (NoSuchFieldException e) {			
			System.out.println(e);
		} catch (SecurityException e) {			
			System.out.println(e);
		} catch (IllegalAccessException e) {			
			System.out.println(e);		
		}		
		return res;	
	}

	/**
	 * Needs an accessible no-argument constructor because it calls Class.newInstance; for example,
	 * "java.util.ArrayList" gives an empty list.
	 */
	public static Object newInstance(String className) {
		Object res = null;		
		Class c = null;		
		try { 			
			c = Class.forName(className);		
		} catch (ClassNotFoundException e) {			
			Log.e(tag, e);
			return null;
		}				
		try {					
			res = c.newInstance();		
		} catch (IllegalAccessException e) {			
			Log.e(tag, e);		
		} catch (InstantiationException e) {			
			Log.e(tag, e);		
		}
		return res;
	}

	public static Object CallStaticFunction(String className, String function,
			Class ptype[], Object parg[]) {
		Class c = null;
		Class partypes[] = ptype;
		Object[] arglist = parg;
		Object res = null;
		Method method = null;

		try {
			c = Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(tag, e);
			return null;
		}
		
		try {
			// A throwaway instance is created first; if that fails the error is logged and the
			// static lookup still goes ahead.
			c.newInstance();
		} catch (IllegalAccessException e) {
			Log.e(tag, e);
		} catch (InstantiationException e) {
			Log.e(tag, e);
		}
		
		try {
			// ptype must list the declared parameter types exactly for getMethod to find the
			// method.
			method = c.getMethod(function, partypes);
		} catch (SecurityException e) {
			Log.e(tag, e);
		} catch (NoSuchMethodException e) {
			Log.e(tag, e);
			return null;
		}
		
		try {
			// A null receiver is accepted because the method is static; an exception thrown by the
			// target arrives as InvocationTargetException, is logged, and res stays null.
			res = method.invoke(null, arglist);
		} catch (IllegalArgumentException e) {
			Log.e(tag, e);
		} catch (IllegalAccessException e) {
			Log.e(tag, e);
		} catch (InvocationTargetException e) {
			Log.e(tag, e);
		}
		
		return res;
	}
	
	/**
	 * Returns null after logging when the class cannot be loaded.
	 */
	public static Class findClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			Log.e(tag, e);
		}
		return null;
	}
}
