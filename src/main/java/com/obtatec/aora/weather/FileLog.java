/*
 * Appends timestamped text lines to a file at the root of external storage, named "Log.txt" by
 * default or by the name given to the constructor. Each print call opens the file in append mode,
 * writes one line and closes it again.
 */
package com.obtatec.aora.weather;

import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileLog {

	private String filePath = null;

	FileLog() {
		String SD_Card = getCardPath();
		filePath = SD_Card + File.separator + "Log.txt";
	}

	FileLog(String fileName) {
		String SD_Card = getCardPath();
		filePath = SD_Card + File.separator + fileName;

	}

	/*
	 * 获取storage卡目录
	 */
	private String getCardPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/*
	 * 获取当前系统时间
	 */
	private String getCurrentTime() {
		SimpleDateFormat time = new SimpleDateFormat("yyyy MMM d EEE HH:mm:ss");
		return time.format(new Date());
	}

	/*
	 * 往文件中打印log
	 */
	public void print(String log) throws FileNotFoundException {

		log = getCurrentTime() + " " + log;
		try {
			File file = new File(filePath);
			// Append mode keeps earlier entries; the file is created if it does not exist.
			FileOutputStream outStream = new FileOutputStream(file, true);
			OutputStreamWriter write = new OutputStreamWriter(outStream,
					"unicode");

			write.write(log);
			write.write("\r\n");
			write.flush();
			write.close();
		} catch (IOException e) {
			// FileNotFoundException is a kind of IOException, so it is caught here as well and
			// print returns normally after printing the stack trace.
			e.printStackTrace();
		}

	}

}
