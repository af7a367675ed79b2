/*
 * Immutable holder for a recording's File, which listeners receive along with final results.
 */
package com.lanvatia.cube.output;

import java.io.File;

/**
 * 评测录音文件
 */
public class RecordFile {

	private final File recordFile;

	public RecordFile(File recordFile) {
		this.recordFile = recordFile;
	}

	public File getRecordFile() {
		return recordFile;
	}
}
