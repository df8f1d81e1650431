/*
 * Reads an InputStream to its end in 1024-byte chunks and returns the bytes, or a String decoded
 * with the platform default charset; on any read failure readBytes logs the error and returns
 * null.
 */
package com.telnozo.network.util;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class NetUtils {

	public static byte[] readBytes(InputStream is) {
		try {
			int count = 0;
			byte[] buffer = new byte[1024];
			ByteArrayOutputStream outStream = new ByteArrayOutputStream();
			while ((count=is.read(buffer)) != -1) {
				outStream.write(buffer, 0, count);
			}
			outStream.close();
			byte[] outdata = outStream.toByteArray();
			return outdata;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static String readString(InputStream is)
	{
		byte[] result=readBytes(is);
		return new String(result);
	}
}
