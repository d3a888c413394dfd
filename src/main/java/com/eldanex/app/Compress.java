/*
 * Turns text into a compact printable string: convert encodes it as UTF-8, gzips the bytes, then
 * maps them to Base64 characters with no padding, printing the byte and character counts to
 * standard output along the way. A failure is returned as a message starting "Fail to convert."
 * rather than thrown, so the caller always gets a string to show.
 */
package com.eldanex.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class Compress extends TextConv {
	/**
	 * The trailing '=' at index 64 is never chosen here, since every index computed below is at
	 * most 63.
	 */
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	public String convert(String src) {
		try {
			System.out.println("source:"+src.getBytes("UTF8").length);
			ByteArrayInputStream bais=new ByteArrayInputStream(src.getBytes("UTF8"));
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			GZIPOutputStream gzos=new GZIPOutputStream(baos);
			for (;;) {
				int read=bais.read();
				if (read==-1) break;
				gzos.write(read);
			}
			bais.close(); gzos.close();
			StringBuffer sb=new StringBuffer();
			byte[] data=baos.toByteArray();
			System.out.println("zip-ed:"+data.length);
			// Base64-encode the gzip output, without '=' padding
			int phase=0; int bits=0;
			for (int index=0;index<data.length;index++) {
				byte b=data[index];
				// Each three bytes yield four characters: phase counts bytes within the group, and
				// bits carries the low bits left over into the next character. For example 0x4D
				// 0x61 0x6E gives indices 19, 22, 5, 46, i.e. "TWFu".
				switch (phase) {
				case 0:
					sb.append(chars.charAt((b&0xfc)>>2));
					bits=(b&3)<<4;
					phase=1;
					break;
				case 1:
					sb.append(chars.charAt(bits|((b&0xf0)>>4)));
					bits=(b&0xf)<<2;
					phase=2;
					break;
				case 2:
					sb.append(chars.charAt(bits|((b&0xc0)>>6)));
					sb.append(chars.charAt(b&0x3f));
					bits=-1;
					phase=0;
				}
			}
			// A group cut short still flushes its carried bits as one last character, so 4 bytes
			// give 6 characters.
			if (phase!=0) sb.append(chars.charAt(bits));
			System.out.println("Base64-ed:"+sb.length());
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "Fail to convert."+e.getMessage();
		}
	}

	public String getTitle() {
		return "Compress";
	}

	public static void main(String[] args) {
		performMain(new Compress());
	}

}
