/*
 * Holds one list entry: the file or folder it shows, and whether the user has ticked it.
 */
package com.ellano.softmanage;

import java.io.File;

public class FileInfo {
	public File file = null;
	public boolean isChecked = false;
	public FileInfo(){}
	public FileInfo(File file, boolean isChecked){
		this.file=file;
		this.isChecked=isChecked;
	}
}
