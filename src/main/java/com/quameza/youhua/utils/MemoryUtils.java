package com.quameza.youhua.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class MemoryUtils {

	private static final String MEMINFO_PATH = "/proc/meminfo";

	/**
	 * Reads /proc/meminfo and returns {available, total} in kilobytes. If the file cannot be read,
	 * both are 0.
	 */
	public static int[] getSystemMemory() {
		int[] memInfo = new int[2];
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(MEMINFO_PATH));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines look like "MemAvailable:    1234567 kB".
				if (line.startsWith("MemAvailable:")) {
					memInfo[0] = StringUtils.extractPositiveInteger(line, 0);
				} else if (line.startsWith("MemTotal:")) {
					memInfo[1] = StringUtils.extractPositiveInteger(line, 0);
				}
			}
		} catch (IOException e) {
			memInfo[0] = 0;
			memInfo[1] = 0;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
		return memInfo;
	}
}
