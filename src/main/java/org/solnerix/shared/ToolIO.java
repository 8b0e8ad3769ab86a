package org.solnerix.shared;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * File helpers; failures are reported as IWSException.
 */
public class ToolIO {

	/**
	 * Opens the named file for writing, replacing what it held.
	 */
	public static OutputStream getFileOutputStream(String file) throws IWSException {
		ToolCommon.check_string_non_empty(file, "file name should not be an empty string");
		
		try{
			return new FileOutputStream(file);
		}catch(FileNotFoundException e){
			IWSException exp = new IWSException(7, file);
			Logger.getLogger(ToolIO.class).error(exp.getMessage());
			throw exp;
		}
	}
}
