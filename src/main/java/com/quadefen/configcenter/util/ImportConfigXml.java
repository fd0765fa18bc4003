/*
 * Copies one file over another and reports success as a boolean instead of throwing.
 */
package com.quadefen.configcenter.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class ImportConfigXml {

	/**
	 * 把文件复制到指定位置(覆盖已有文件)
	 * 
	 * @return 复制成功返回 true
	 */
	public static boolean saveFileToFile(String from, String to) {
		File source = new File(from);
		// A missing source or a directory fails at once, without touching the target.
		if (!source.isFile()) {
			return false;
		}
		try {
			File target = new File(to);
			// Creates any missing parent folders; a bare file name has no parent and is written to
			// the working directory.
			if (target.getParentFile() != null) {
				target.getParentFile().mkdirs();
			}
			Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
