/*
 * Reverses Compress: convert reads the text as Base64, gunzips the resulting bytes and decodes
 * them as UTF-8. Characters outside the alphabet, such as line breaks and '=', are skipped, so
 * wrapped or padded input still decodes. Bad input, such as bytes that aren't gzip data, comes
 * back as a "Fail to convert." message instead of an exception.
 */
package com.eldanex.app;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

public class Expand extends TextConv {
	static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";
	public String convert(String src) {
		try {
			ByteArrayOutputStream baos=new ByteArrayOutputStream();
			// Base64-decode, skipping padding and any characters outside the alphabet
			int phase=0; int bits=0;
			for (int index=0;index<src.length();index++) {
				int c=chars.indexOf(src.charAt(index));
				if (c<0) continue;
				if (c>=64) continue;
				// Four characters rebuild three bytes; a byte is written as soon as its last bits
				// arrive. The two characters Compress emits for a lone trailing byte therefore
				// yield that byte, and any bits left at the end are dropped.
				switch (phase) {
				case 0:
					bits=(c&0x3f)<<2;
					phase=1;
					break;
					
				case 1:
					baos.write(bits|((c&0x30)>>4));
					bits=(c&0xf)<<4;
					phase=2;
					break;
				case 2:
					baos.write(bits|((c&0x3c)>>2));
					bits=(c&0x3)<<6;
					phase=3;
					break;
				case 3:
					baos.write(bits|(c&0x3f));
					bits=-1;
					phase=0;
					break;
				}
			}
			baos.flush();
			ByteArrayOutputStream baos2=new ByteArrayOutputStream();
			GZIPInputStream gzis=new GZIPInputStream(new ByteArrayInputStream(baos.toByteArray()));
			for (;;) {
				int read=gzis.read();
				if (read==-1) break;
				baos2.write(read);
			}
			// The whole gunzipped output is collected first, so multi-byte characters are decoded
			// in one piece.
			String s=new String(baos2.toByteArray(), "UTF8");
			gzis.close(); baos.close(); baos2.close();
			return s;
		} catch (Exception e) {
			e.printStackTrace();
			return "Fail to convert."+e.getMessage();
		}
	}

	public String getTitle() {
		return "Expand";
	}

	public static void main(String[] args) {
		performMain(new Expand());
	}

}
