package com.solvomex.io;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts a file name that contains any of the given strings as a substring.
 */
class KuFilenameFilter implements FilenameFilter{
	String[] filterStr;
	public KuFilenameFilter(String[] filterStr){
		this.filterStr = filterStr;
	}
		@Override
		public boolean accept(File dir, String filename) {
			boolean result = false;
			for(int i=0;i<filterStr.length;i++){
				// Case-sensitive match; an empty filter string matches every name.
				if( filename.indexOf(filterStr[i]) != -1 ){
					result = true;
					break;
				}			
			}
			return result;
		}

	}
