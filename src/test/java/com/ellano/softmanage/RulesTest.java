/*
 * Checks two pure helpers, Utils.formatFileSize and PkgHelper.dealVersionName, with no Android
 * runtime.
 */
package com.ellano.softmanage;

import static org.junit.Assert.*;

import com.ellano.util.Utils;

import org.junit.Test;

public class RulesTest {

	@Test
	public void fileSizesStepBy1024AndCutToTwoDecimals() {
		assertEquals("0B", Utils.formatFileSize(0));
		assertEquals("1023B", Utils.formatFileSize(1023));
		assertEquals("1.00KB", Utils.formatFileSize(1024));
		// 2047/1024 is 1.999..., which is cut to 1.99 rather than rounded to 2.00.
		assertEquals("1.99KB", Utils.formatFileSize(2047));
		assertEquals("1.50MB", Utils.formatFileSize(1536 * 1024));
		assertEquals("2.00GB", Utils.formatFileSize(2L * 1073741824));
	}

	@Test
	public void versionNamesKeepDigitsDotsAndBars() {
		// Letters, spaces and brackets are dropped, so 1.0.3 and 7 end up joined.
		assertEquals("1.0.37", PkgHelper.dealVersionName("1.0.3 (build 7)"));
		assertEquals("2|3", PkgHelper.dealVersionName("v2|3"));
		// Whitespace-only input comes back unchanged, and null stays null.
		assertEquals(" ", PkgHelper.dealVersionName(" "));
		assertNull(PkgHelper.dealVersionName(null));
	}
}
