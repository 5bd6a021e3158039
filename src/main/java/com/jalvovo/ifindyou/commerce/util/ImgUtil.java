/*
 * Reads a whole file into memory in 1024-byte chunks and returns it as a Base64 string, or null if
 * reading or encoding throws.
 */
package com.jalvovo.ifindyou.commerce.util;

import com.jalvovo.ifindyou.base64.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

public class ImgUtil {
	public static String imgTransition(String img) {

		try {
			FileInputStream fis = new FileInputStream(img);
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buff = new byte[1024];
			int n;
			while ((n = fis.read(buff)) >= 0)
				bos.write(buff, 0, n);

			BASE64Encoder encoder = new BASE64Encoder();

			return encoder.encode(bos.toByteArray());

		} catch (Exception e) {
			e.printStackTrace();

		}

		return null;

	}
}
