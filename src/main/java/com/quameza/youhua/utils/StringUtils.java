/*
 * Formats byte counts with one decimal and a K, M or G suffix, and parses numbers from strings,
 * falling back to defaults instead of throwing. Also trims leading blanks from app names and
 * rounds floats to a fixed number of decimals.
 */
package com.quameza.youhua.utils;

import java.text.DecimalFormat;

public class StringUtils {

	public static String formatBytes(long size){
		return formatBytes(size, true);
	}
	
	/**
	 * Thresholds are binary, so 1536 gives "1.5KB". Below 1024 the number gets only "B", or no
	 * suffix.
	 */
	public static String formatBytes(long size, boolean hasByte){
		DecimalFormat formatter = new DecimalFormat("#0.0");
		
		if(size >= 1024*1024*1024){			
			return formatter.format((float)size/(1024*1024*1024)) + "G" + (hasByte?"B":""); 
		}
		else if(size >= 1024*1024){						
			return formatter.format((float)size/(1024*1024)) + "M" + (hasByte?"B":""); 
		}
		else if(size >= 1024){			
			return formatter.format((float)size/(1024)) + "K" + (hasByte?"B":""); 
		}
		else{
			return size + (hasByte?"B":""); 
		}
	}
	
	/**
	 * The input is in kilobytes and is multiplied by 1024 first. The result never carries "B".
	 */
	public static String formatBytesInK(long kValue){
		return formatBytes(kValue*1024, false);
	}
	
	/**
	 * Returns the first run of digits in str, so "v12.3" gives 12 and "-5" gives 5. Returns
	 * defValue when no digit occurs. A run too long for int makes Integer.parseInt throw.
	 */
	public static int extractPositiveInteger(String str, int defValue){
		int ret = defValue;
		
		int N = str.length();
		for(int i = 0; i < N; i++){
			char i_ch = str.charAt(i);
			if(!(i_ch >= '0' && i_ch <= '9')){
				continue;
			}
			
			// start marks the first digit and i moves past it. The inner loop stops at the first
			// non-digit or at the end, so substring(start, i) is the whole run.
			int start = i++;
			for(; i < N; i++){
				if(!((i_ch = str.charAt(i)) >= '0' && i_ch <= '9')){
					break;
				}
			}
			
			String nStr = str.substring(start, i); 
			ret = Integer.parseInt(nStr);
			break;
		}
		
		return ret;
	}
	
	/**
	 * Any failure, including null or out-of-range text, leaves def.
	 */
	public static int parseInt(final String s, final int def) {
		int value = def;
		try {
			value = Integer.parseInt(s);
		} catch (Exception e) {
			// default value will be set.
		}
		return value;
	}
	
	public static int parseInt(String s) {
		return parseInt(s, 0);
	}
	
	public static long parseLong(final String value, final long def) {
		long val = def;
		try {
			val = Long.parseLong(value);
		} catch (Exception e) {
		}
		return val;
	}
	
	/**
	 * Null or unparsable text gives 0.
	 */
	public static float parseFloat(final String s){
		float ret = 0.0f;
		
		if(s != null){
			try {
				ret = Float.parseFloat(s);
			} catch (Exception e) {
			}
		}
		
		return ret;
	}
	
	// we should avoid app name contain blank chars in front.
	// return the real app name
	public static String trimAppName(String str) {
		int start_i = 0;
		int base = str.length();
		int i = 0;
		// Skips leading chars up to ' ', which covers control chars, and the no-break space
		// U+00A0, which String.trim would keep. Trailing blanks stay.
		while ((i < base) && ((str.charAt(i) <= ' ') || (str.charAt(i) == '\u00A0'))) {
			++i;
		}
		if (i > 0) {
			start_i = i;
		}
		return start_i>0?str.substring(start_i):str; 
	}
	
	/**
	 * pos 2 builds the pattern "#0.00", and pos 0 builds "#0". The value is first rounded at p =
	 * 10^pos, so 3.14159 with pos 2 becomes 314.159, then 314, then "3.14".
	 */
	public static CharSequence formatFloat(float f, int pos) {
		StringBuilder format = new StringBuilder("#0");
		
		float p = 1;
		for(int i = 0; i < pos; i++) {
			if(i == 0) {
				format.append('.');
			}
			format.append('0');
			
			p *= 10;
		}
		
		f = Math.round((double) (f * p)) / p;
		
		DecimalFormat formatter = new DecimalFormat(format.toString());
		return formatter.format(f);
	}
}
