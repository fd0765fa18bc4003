/*
 * Builds a one-record list for a firmware file: its path, its byte size as reported by
 * available(), and a fixed hex command with the size in 512-byte units spliced in as low and high
 * bytes. Any exception is printed and the empty list is returned.
 */
package com.quadefen.configcenter.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FirmwareSet {

	public static List<String[]> FirmwareMessageGet(String filepath) {
		List<String[]> firmwarelist = new ArrayList<String[]>();
		try {
			String[] record = new String[3];
			record[0] = filepath;
			File f = new File(filepath);
			InputStream in = new FileInputStream(f);
			int size = in.available();
			in.close();
			record[1] = size + "";
			size = size / 512;
			String hex = Integer.toHexString(size);
			hex = hex.toUpperCase();
			while (hex.length() < 4) {
				hex = "0" + hex;
			}
			// Example: 1048576 bytes gives 2048 units and hex "0800", so num1 is "00" and num2 is
			// "08".
			String num1 = hex.substring(2, 4);
			String num2 = hex.substring(0, 2);
			String data = "000002000707010702" + num1 + "03" + num2 + "040005000600079201020304050607";
			record[2] = data;
			firmwarelist.add(record);
		} catch (Exception e) {
			System.out.println(e.getMessage());
		}
		return firmwarelist;
	}
}
