/*
 * Turns byte counts into short display strings and numbers in KB, MB and GB, and sizes chart axes.
 * Sizes are scaled by 1024 per unit and mostly rounded to one decimal place. formatBytesWithUnit
 * hands sizes of 1024 and up to StringUtils.formatBytes and strips a trailing ".0". Every method
 * is static and keeps no state.
 */
package com.quameza.youhua.utility;

import com.quameza.youhua.utils.StringUtils;

import java.text.DecimalFormat;

public class DataFactory {
    /**
     * Below 1024 bytes gives "0KB". Below 1 MB it gives whole KB, rounded, so 1536 gives "2KB".
     * Otherwise it gives MB rounded to one decimal, so 1572864 gives "1.5MB". Exactly 1 MB gives
     * "1MB" because the "0.#" pattern drops a zero decimal.
     */
    public static String unitHandler(long count){
        float temp=(float)count/1024;
        String value="";
        if(temp<1){
            value="0KB";
        }else{
            float floatnum=temp/1024L;
            if(floatnum<1){
                value=Math.round(temp)+"KB";
            }else{
                DecimalFormat format=new DecimalFormat("0.#");
                floatnum=(float)Math.round(floatnum*10)/10L;
                value=format.format(floatnum)+"MB";
            }
        }
        return value;
    }
    
    /**
     * Converts each element with the single-value overload, so the result keeps the input's length
     * and order.
     */
    public static float[] formatByteToMb(final long[] dataArray) {
    	float[] returnValue = new float[dataArray.length];
    	
    	for(int i = 0; i < returnValue.length; i++){
    		returnValue[i] = formatByteToMb(dataArray[i]);
    	}
    	
    	return returnValue;
    }
    
	/**
	 * 将 byte 转化为 M
	 */
	public static float formatByteToMb(final long data){
		// Float division, then round(x*10)/10, keeps one decimal, so 1572864 bytes gives 1.5.
		float ret = data;
		return Math.round((ret / 1024 / 1024) * 10) / 10f;
	}
    
    public static String formatByteToFitMbGb(long data) {
    	return DataFactory.formatByteToFitMbGb(data, 1);
    }
    
    /**
     * Zero or negative data gives "0M". The unit switches to GB at 1000 MiB, not 1024, so MB
     * values stay under 1000.
     */
    public static String formatByteToFitMbGb(long data, int dec){
    	
    	if(data <= 0){
    		return "0M";
    	}
    	
    	String unit = "M";
    	if(data >= 1000*1024*1024){
    		// Dividing by 1024 once lets the MiB arithmetic below produce GiB instead.
    		data = data / 1024;
    		unit = "G";
    	}
    	
    	// A whole number of units, or a dec of zero or less, prints without decimals. With dec <=
    	// 0 the value is truncated, so 1.9 MiB gives "1M".
    	if(dec <= 0 || data % (1024*1024) == 0){
    		return String.valueOf(data/(1024*1024)) + unit;
    	}
    	
    	int mul = (int)Math.pow(10, dec);
    	// Scales by 10^dec and adds 0.5 before the cast to round half up. With dec 1, 1.25 MiB
    	// gives tmpData 13, printed as "1.3M".
    	long tmpData = (long)(data * Math.pow(10, dec) / (1024*1024) + 0.5);
		String ret = String.valueOf(tmpData/mul);
		long decs = tmpData % mul;
		// A fraction that rounds to zero is left out, so 1.96 MiB at dec 1 gives tmpData 20 and
		// prints "2M".
		if(decs > 0){
			// mul + decs has dec + 1 digits, so dropping its leading 1 keeps the fraction's
			// leading zeros, e.g. 1.05 gives "05" and not "5".
			ret += "." + String.valueOf(mul + decs).substring(1);
		}
		return ret + unit;
    }
    
    public static long unittobyte(int count){
        // Converts a count in MB to bytes. The cast to long before multiplying keeps large counts
        // from overflowing int.
        return (long)count*1024*1024;
    }
    
    /**
     * Uses the same thresholds and rounding as unitHandler but adds no suffix; unit() gives the
     * matching "K" or "M" for the same count.
     */
    public static String unitformat(long count){
        float temp=(float)count/1024;
        String value="";
        if(temp<1){
            value="0";
        }else{
            float floatnum=temp/1024L;
            if(floatnum<1){
                value= Math.round(temp)+"";
            }else{
                DecimalFormat format=new DecimalFormat("0.#");
                floatnum=(float)Math.round(floatnum*10)/10L;
                value=format.format(floatnum)+"";
            }
        }
        return value;
    }
    
    public static String unit(long count){
        float temp1=count;
        String value="";
        temp1=temp1/1024/1024;
        if(temp1<1){
            value="K";
        }else{
            value="M";
        }
        return value;
    }
    
    public static int getChartMaxNum(int num,float used){
       // Takes the larger value, adds 25% headroom and rounds up to a multiple of 10. The -0.1
       // stops an exact multiple from moving up an extra step: 40 gives 49.9/10 = 4, so 50, and 8
       // gives 9.9/10 = 0, so 10.
       float max=num>used?num:used;
       int returnValue= (int)((float)((float)(max*1.25)-0.1) / 10f);
       return (returnValue+1)*10;
   }
    
    public static int getMaxRowNum(int maxnum){
        // Integer division, so 50 gives 10 and 47 gives 9.
        return maxnum/5;
    }
    
    /**
     * From 1 MiB it prints M/s with one decimal. From 10 KiB it prints whole K/s, truncated. Above
     * 102 bytes it prints K/s with one decimal. From 1 to 102 bytes it prints "<0.1K/s", since
     * 102/1024 is under 0.1. Zero or negative gives "0K/s".
     */
    public static String formatFlowSpeed(long size){
    	DecimalFormat formatter = new DecimalFormat("#0.0");
		
		if(size >= 1024*1024){
		    return formatter.format((float)size/(1024*1024)) + "M/s";
		}
		else if(size >= 10*1024){
		    return size/1024 + "K/s";
		}
		else if(size > 102){
		    return formatter.format((float)size/(1024)) + "K/s";
		}
		else if(size > 0){
		    return "<0.1K/s";
		}
    	
        return "0K/s";
    }
    
    public static String formatBytesWithUnit(long size, boolean hasByte) {
        // Below 1024 the result always ends in "B", even when hasByte is false.
        if(size < 1024) {
            return size + "B";
        }

        // Removing ".0" turns "2.0KB" into "2KB" and "10.0M" into "10M".
        return StringUtils.formatBytes(size, hasByte).replace(".0", "");
    }
    
	/**
	 * Only GB keeps one decimal. MB and KB use "#0" and round to whole numbers, so 1536 gives "2K"
	 * or "2KB".
	 */
	public static String formatBytes(long size, boolean hasByte){ 
		if(size >= 1024*1024*1024){
			DecimalFormat formatter = new DecimalFormat("#0.0");
			return formatter.format((float)size/(1024*1024*1024)) + "G" + (hasByte?"B":""); 
		}
		else if(size >= 1024*1024){
			DecimalFormat formatter = new DecimalFormat("#0");
			return formatter.format((float)size/(1024*1024)) + "M" + (hasByte?"B":""); 
		}
		else if(size >= 1024){
			DecimalFormat formatter = new DecimalFormat("#0");
			return formatter.format((float)size/(1024)) + "K" + (hasByte?"B":""); 
		}
		else{
			return size + "B"; 
		}
	}
}
