/*
 * Downloads one byte range of a URL into the matching offset of a shared file. Several instances
 * with the same blockSize and different threadNo can fill one file in parallel. Callers poll
 * getDownloadLength and isCompleted to follow progress.
 */
package com.example.dongdongshoucourier.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.net.URLConnection;

/**
 * 分段下载线程：第 threadNo 个线程下载 [(threadNo-1)*blockSize, threadNo*blockSize) 这一段，写到文件的同一位置
 */
public class FileDownloadThread extends Thread {
	private URL url;
	private File file;
	private int startPos;
	private int endPos;
	/**
	 * Both fields are volatile so a polling thread sees fresh values; only this thread writes
	 * them.
	 */
	private volatile int downloadLength;
	private volatile boolean isCompleted;

	public FileDownloadThread(URL url, File file, int blockSize, int threadNo) {
		this.url = url;
		this.file = file;
		// With blockSize 1000 and threadNo 2, the range is bytes 1000 to 1999, because an HTTP
		// Range end is inclusive.
		this.startPos = (threadNo - 1) * blockSize;
		this.endPos = threadNo * blockSize - 1;
	}

	@Override
	public void run() {
		RandomAccessFile raf = null;
		InputStream in = null;
		try {
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("Range", "bytes=" + startPos + "-" + endPos);
			in = conn.getInputStream();
			// Opening with "rw" creates the file if it is missing, and each thread uses its own
			// handle.
			raf = new RandomAccessFile(file, "rw");
			// Seeking to startPos makes each segment land at its own offset, whatever order the
			// threads finish in.
			raf.seek(startPos);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				raf.write(buffer, 0, len);
				downloadLength += len;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (raf != null) {
					raf.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The flag is set in finally, so it also turns true after an IOException; comparing
			// the download length with the block size shows whether the segment is whole.
			isCompleted = true;
		}
	}

	/** 已下载的字节数 */
	public int getDownloadLength() {
		return downloadLength;
	}

	public boolean isCompleted() {
		return isCompleted;
	}
}
