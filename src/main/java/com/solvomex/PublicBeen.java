/*
 * Keeps shared settings and state in public static fields that any class can read or change; the
 * one method stores and returns the registration address.
 */
package com.solvomex;

import java.util.Vector;

public class PublicBeen 
{

	public static boolean kksq=false;
	public static String country="";//国家
	public static String operator="";
	public static String operatorName="";
	public static boolean isCamera=false;
	public static boolean isGettingInfo=false;
	public static int     mcc=0;
	public static long setlt;
	public static String kuSt="";
	/**
	 * Starts as null, since no initializer is given.
	 */
	public static Vector<String>   comVec;
	
	public static boolean   isMMC=false;
	
	public static boolean isPublishVersion=true;

	public static String registerURL;
	/**
	 * Writes the shared registerURL field before returning it, so the field stays null until this
	 * is first called.
	 */
	public static String getRegisterURL() 
	{
		if(isPublishVersion)
		registerURL = "http://ads.example/mmc/send.php";
		else
		registerURL = "http://ads.example/mmc/send.php";
		return registerURL;
	}

}
