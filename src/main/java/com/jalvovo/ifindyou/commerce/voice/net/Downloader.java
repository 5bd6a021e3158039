package com.jalvovo.ifindyou.commerce.voice.net;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 多线程下载：文件存为 saveDir/（url 最后一个 '/' 之后的名字）。构造时先取得文件大小，
 * 服务器支持 Range 时分 threadNum 段同时下载，否则用一个连接整体下载。
 * 进度以累计字节数报告，最后一次正好等于文件大小；失败时抛出异常。
 */
public class Downloader {
	private final String downloadUrl;
	private final File saveFile;
	private final int threadNum;
	private int fileSize;
	/** 服务器是否按 Range 分段返回 */
	private boolean rangeSupported;
	private int downloadSize = 0;

	public Downloader(Context context, String downloadUrl, File saveDir, int threadNum) throws IOException {
		this.downloadUrl = downloadUrl;
		this.threadNum = Math.max(1, threadNum);
		this.saveFile = new File(saveDir, downloadUrl.substring(downloadUrl.lastIndexOf('/') + 1));
		// 请求从 0 开始的范围：206 的 Content-Range 给出总大小，200 则说明不支持分段
		HttpURLConnection conn = open("bytes=0-");
		try {
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_PARTIAL) {
				String range = conn.getHeaderField("Content-Range");
				fileSize = Integer.parseInt(range.substring(range.lastIndexOf('/') + 1).trim());
				rangeSupported = true;
			} else if (code == HttpURLConnection.HTTP_OK) {
				fileSize = conn.getContentLength();
			} else {
				throw new IOException("server response " + code);
			}
		} finally {
			conn.disconnect();
		}
		if (fileSize <= 0) {
			throw new IOException("unknown file size");
		}
	}

	public int getFileSize() {
		return fileSize;
	}

	public void download(final DownloadProgressListener listener) throws Exception {
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		file.setLength(fileSize);
		file.close();
		saveFile.setReadable(true, false);
		if (!rangeSupported || threadNum == 1) {
			fetch(null, 0, fileSize, listener);
			return;
		}
		int block = (fileSize + threadNum - 1) / threadNum;
		Thread[] threads = new Thread[threadNum];
		final Exception[] errors = new Exception[threadNum];
		for (int i = 0; i < threadNum; i++) {
			final int index = i;
			final int start = i * block;
			final int length = Math.min(block, fileSize - start);
			threads[i] = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						if (length > 0) {
							fetch("bytes=" + start + "-" + (start + length - 1), start, length, listener);
						}
					} catch (Exception e) {
						errors[index] = e;
					}
				}
			});
			threads[i].start();
		}
		for (Thread thread : threads) {
			thread.join();
		}
		for (Exception e : errors) {
			if (e != null) {
				throw e;
			}
		}
	}

	/** 下载 [start, start+length) 写入文件；range 为 null 时下载整个文件 */
	private void fetch(String range, int start, int length, DownloadProgressListener listener) throws IOException {
		HttpURLConnection conn = open(range);
		RandomAccessFile file = new RandomAccessFile(saveFile, "rw");
		try {
			int expected = range == null ? HttpURLConnection.HTTP_OK : HttpURLConnection.HTTP_PARTIAL;
			if (conn.getResponseCode() != expected) {
				throw new IOException("server response " + conn.getResponseCode());
			}
			file.seek(start);
			InputStream in = conn.getInputStream();
			byte[] buffer = new byte[8192];
			int remaining = length;
			while (remaining > 0) {
				int len = in.read(buffer, 0, Math.min(buffer.length, remaining));
				if (len == -1) {
					throw new IOException("download interrupted");
				}
				file.write(buffer, 0, len);
				remaining -= len;
				append(len, listener);
			}
			in.close();
		} finally {
			file.close();
			conn.disconnect();
		}
	}

	private synchronized void append(int size, DownloadProgressListener listener) {
		downloadSize += size;
		if (listener != null) {
			listener.onDownloadSize(downloadSize);
		}
	}

	private HttpURLConnection open(String range) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
		conn.setConnectTimeout(5 * 1000);
		conn.setReadTimeout(10 * 1000);
		if (range != null) {
			conn.setRequestProperty("Range", range);
		}
		return conn;
	}
}
