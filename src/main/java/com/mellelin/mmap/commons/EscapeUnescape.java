/*
 * Turns strings into and out of percent-escaped text in three static, stateless styles: the
 * standard URL form codec (encode1, decode1), charset bytes as %XX groups (encode, decode), and
 * the %xx and %uXXXX form (escape, unescape). encodeKeyWords and decodeKeywords run encode or
 * decode on each word of a phrase. Words are joined by '+' when encoding and by spaces when
 * decoding.
 */
package com.mellelin.mmap.commons;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

public class EscapeUnescape {

	/**
	 * Prints the stack trace and returns null when enc is not a supported charset, so callers must
	 * check for null.
	 */
	public static String encode1(String s, String enc) {
		try {
			return URLEncoder.encode(s, enc);
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			return null;
		}
	}

	public static String decode1(String s, String enc) {
		try {
			return URLDecoder.decode(s, enc);
		} catch (UnsupportedEncodingException e) {
			
			e.printStackTrace();
			return null;
		}
	}

	public static String encode(String s, String enc) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Chars 0-255 are copied as they are; only higher chars are written as the bytes of
			// enc.
			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b = new byte[0];
				try {
					b = Character.toString(c).getBytes(enc);
				} catch (Exception e) {
					e.printStackTrace();
				}
				for (int j = 0; j < b.length; j++) {
					int k = b[j];
					// Adding 256 maps a signed byte to 0-255, e.g. the UTF-8 bytes -28,-72,-83 of
					// U+4E2D become %E4%B8%AD.
					if (k < 0)
						k += 256;
					sb.append("%" +Integer.toHexString(k).toUpperCase());
				}
			}
		}
		return sb.toString();
	}
	
	public static String encodeKeyWords(String cText,String charset) {
		// The added space flushes the last word in the loop; "a b" gives "a+b", and two spaces in
		// a row give an empty word, hence "++".
		cText += ' ';
		String sNew = ""; 
		String s = "";		
		for(int i = 0 ; i < cText.length() ; i++) {
			if(cText.charAt(i) != ' ') {
				s += cText.charAt(i);
			} else {
				sNew = sNew + encode(s, charset) + '+';
				s = "";
			}
		}
		sNew = sNew.substring(0, sNew.length()-1);
		return sNew;
	}

	/**
	 * Only GB2312 (2 bytes per char) and UTF-8 (3 bytes per char) are accepted; any other enc
	 * returns "". A truncated escape also makes the whole result "". Unescaped chars other than
	 * the ASCII letters A-Z and a-z are skipped.
	 */
	public static String decode(String s,String enc) {
		int encodeLength;
		if(enc.equals("GB2312")){
			encodeLength = 2;
		}else if(enc.equals("UTF-8")){
			encodeLength = 3;
		}else{
			return "";
		}
		StringBuffer sb = new StringBuffer();
		int i = 0;
		while( i < s.length()) {
			char c = s.charAt(i);
			if (c == '%') { 
				if(i+2 < s.length()){
					int b1,v;
					String temp = s.substring(i + 1, i + 3);
					b1 = Integer.valueOf(temp, 16).intValue();
					// Below 128 the escape is a single byte, decoded with the platform default
					// charset.
					if(b1 < 128){
						byte[] b = {(byte)(b1)};
						sb.append(new String(b));
						i+=3;
					}else if(i + encodeLength * 3 - 1 < s.length()){
						// multi-byte character: read encodeLength "%XX" groups
						byte b[] = new byte[encodeLength];
						// For a lead byte of 128 or more the full sequence must be present, e.g.
						// for UTF-8 at i the last hex digit sits at i+8, which must be below
						// s.length().
						b[0] = (byte)(b1);
						for(int k = 1; k < encodeLength; k++){
							temp = s.substring(i + 3 * k + 1, i + 3 * k + 3);
							v = Integer.valueOf(temp, 16).intValue();
							if (v > 127) // Java bytes are signed
								v = v - 256;
							b[k] = (byte)(v);
						}
						try {
							sb.append(new String(b,enc));
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
						i += encodeLength * 3;
					} else{
						return "";
					}
				} 
				else
					return "";					
			} else if (c >= 65 && c <= 90 || c >= 97 && c <= 122) {
				sb.append(c);
				i+=1;
			}else{
				i+=1;
			}
		}
		return sb.toString();
	}
	
	public static String decodeKeywords(String sfrom,String charset) {
		ArrayList<String> stringList = new ArrayList<String>();
		StringBuffer sbf = new StringBuffer();
		// The '+' sentinel flushes the last piece; each piece is decoded and followed by one
		// space, so "a+b" gives "a b " with a trailing space.
		sfrom+='+';
		for(int i = 0; i <sfrom.length(); i++) {
			if(sfrom.charAt(i) != '+') {
				sbf.append(sfrom.charAt(i));
			}else{
				stringList.add(sbf.toString());
				sbf = new StringBuffer();
			}
		}
		sbf = new StringBuffer();
		for (String str : stringList) {
			sbf.append(decode(str, charset)+" ");
		}
		return sbf.toString();
	}
	
	/**
	 * Unicode upper- and lower-case letters and digits are kept; other chars below 256 become
	 * lowercase %xx, and the rest become %u plus four hex digits, as unescape reads them. Six
	 * chars per input covers "%uXXXX".
	 */
	public static String escape(String src) {
		int i;
		char j;
		StringBuffer tmp = new StringBuffer();
		tmp.ensureCapacity(src.length() * 6);
		for (i = 0; i < src.length(); i++) {
			j = src.charAt(i);
			if (Character.isDigit(j) || Character.isLowerCase(j)
					|| Character.isUpperCase(j))
				tmp.append(j);
			else if (j < 256) {
				tmp.append("%");
				// Pads to two hex digits, e.g. a newline (10) becomes "%0a".
				if (j < 16)
					tmp.append("0");
				tmp.append(Integer.toString(j, 16));
			} else {
				tmp.append("%u");
				// CJK chars are neither upper- nor lower-case, so U+4E2D becomes "%u4e2d"; other
				// chars from 0x100 to 0xFFF get a leading zero to reach four digits.
				if (j < 0x1000)
					tmp.append("0");
				tmp.append(Integer.toString(j, 16));
			}
		}
		return tmp.toString();
	}

	public static String unescape(String sfrom) {
		StringBuffer tmp = new StringBuffer();
		tmp.ensureCapacity(sfrom.length());
		int lastPos = 0, pos = 0;
		char ch;
		while (lastPos < sfrom.length()) {
			pos = sfrom.indexOf("%", lastPos);	
			// '%u' reads four hex digits and skips six chars, otherwise two digits and three
			// chars; a '%' too near the end makes charAt or substring throw.
			if (pos == lastPos) {
				if (sfrom.charAt(pos + 1) == 'u') {
					ch = (char) Integer.parseInt(sfrom.substring(pos + 2,
							pos + 6), 16);
					tmp.append(ch);
					lastPos = pos + 6;
				} else {
					ch = (char) Integer.parseInt(sfrom.substring(pos + 1,
							pos + 3), 16);
					tmp.append(ch);
					lastPos = pos + 3;
				}
			} else {
				// Literal text up to the next '%', or to the end when none is left, is copied in
				// one piece.
				if (pos == -1) {
					tmp.append(sfrom.substring(lastPos));
					lastPos = sfrom.length();
				} else {
					tmp.append(sfrom.substring(lastPos, pos));
					lastPos = pos;
				}
			}
		
		}
		return tmp.toString();
	}
}
