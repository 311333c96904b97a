/*
 * Counts the CPU entries under the system CPU directory and returns that count, or 1 if listing
 * fails.
 */
package com.midedor.googleplaygames.functions;

import android.util.Log;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;

import java.io.File;
import java.io.FileFilter;
import java.util.regex.Pattern;

public class GetCPUNumber implements FREFunction {

	final int RC_UNUSED = 5001;
	
	/**
	 * For example, entries cpu0 to cpu3 plus cpufreq and cpuidle give 4.
	 */
	private int getNumCores() {
	    class CpuFilter implements FileFilter {
	        @Override
	        public boolean accept(File pathname) {
	            // Matches names of exactly "cpu" plus a number, so entries such as "cpufreq" are
	            // excluded.
	            if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
	                return true;
	            }
	            return false;
	        }      
	    }

	    try {
	        File dir = new File("/sys/devices/system/cpu/");
	        File[] files = dir.listFiles(new CpuFilter());
	        Log.d("GooglePlay", "CPU Count: "+files.length);
	        // listFiles returns null if the directory can't be read, so this line throws and the
	        // catch returns 1.
	        return files.length;
	    } catch(Exception e) {
	        Log.d("GooglePlay", "CPU Count: Failed.");
	        e.printStackTrace();
	        return 1;
	    }
	}
	
	@Override
	public FREObject call(FREContext context, FREObject[] args) {

		FREObject objectToReturn = null;
		try
		{
			// If wrapping the count fails, null is returned instead.
			objectToReturn = FREObject.newObject(getNumCores());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
			return objectToReturn;
		
	}

}
