/*
 * Each figure comes from StatFs on a directory: either the block count or the available blocks,
 * times the block size. The card's mounted state is checked first, so StatFs is never asked about
 * an unmounted card.
 */
package com.ellano.softmanage;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * Free and total bytes of the internal data partition and of the storage card. The card's figures
 * are 0 while it is not mounted.
 */
public class MemoryHelper {

	public static boolean externalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static long getAvailableInternalMemorySize() {
		return availableSize(Environment.getDataDirectory());
	}

	public static long getTotalInternalMemorySize() {
		return totalSize(Environment.getDataDirectory());
	}

	public static long getAvailableExternalMemorySize() {
		return externalMemoryAvailable() ? availableSize(Environment.getExternalStorageDirectory()) : 0;
	}

	public static long getTotalExternalMemorySize() {
		return externalMemoryAvailable() ? totalSize(Environment.getExternalStorageDirectory()) : 0;
	}

	private static long availableSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		// Cast to long before multiplying so large counts don't overflow int; for example,
		// 1,000,000 blocks of 4096 bytes is 4,096,000,000, above the int range.
		return (long) stat.getAvailableBlocks() * stat.getBlockSize();
	}

	private static long totalSize(File path) {
		StatFs stat = new StatFs(path.getPath());
		return (long) stat.getBlockCount() * stat.getBlockSize();
	}
}
