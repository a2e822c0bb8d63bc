package es.renretro.attendciudadano.utils;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class Encoding {
	public static String toUnicode(String unicodeString) {
		CharsetEncoder encoder = Charset.forName("US-ASCII").newEncoder();
		StringBuilder sb = new StringBuilder();    
		for (Character ch: unicodeString.toCharArray()) {                       
		    if (ch == '\n') {
		        sb.append("\\n");                    
		    } else if (encoder.canEncode(ch)) {
		        sb.append(ch);                    
		    } else {
		        sb.append("\\u");
		        // OR-ing with 0x10000 forces five hex digits, and substring(1) drops the leading
		        // 1, leaving four zero-padded digits: 'é' (0xE9) gives 100e9, then 00e9, then
		        // 00E9.
		        sb.append(Integer.toHexString(ch | 0x10000).substring(1).toUpperCase());
		    }
		}
		return sb.toString();
	}
	
	
	public static String fromUnicode(String unicodeString) {
		String res = "";
        for(int i=0; i<unicodeString.length(); i++) {
            res += unicodeString.charAt(i);
        }
        return res;		
	}

	public static String fromUnicodeAndroid(String unicodeString) { 
	    char res = 0;
	    String code = "";
	    String h = "";

	    for(int i=0; i<unicodeString.length(); i++) {
	        if(unicodeString.charAt(i) == '\\') {            
	            int start = i;
	            for(int j=i+1; j<i+6 && j<unicodeString.length(); j++) {
	                res = unicodeString.charAt(j);
	                if(res == 'n')   { // new line
	                    res = '\n'; i = j; break;
	                }
	                if(res == 'r')   { // CR, left out
	                    res = 0; i = j; break;
	                }
	                if(res == 'x' && j+2 < unicodeString.length())   { // two digit hex escape
	                    String hex = "" + unicodeString.charAt(j+1) + unicodeString.charAt(j+2);
	                    i = j+2;
	                    if(hex.equals("22")) res = 0x22;
	                    if(hex.equals("27")) res = 0x27;
	                    if(hex.equals("5c")) res = 0x5c;
	                    break;
	                }
	                if(res == 'u')   { // unicode escape character
	                    continue;
	                }
	                // A backslash followed by an unrecognised char, such as \t, breaks here at
	                // once; with i unchanged the backslash is kept, and the t is copied on the
	                // next pass.
	                if(j == i+1) break; // no escape read here
	                code += res;
	            }        
	            if(code.length()==4) {
	                res = (char) Integer.parseInt(code, 16);
	                i+=6-1;
	            } else if(i == start) {
	                res = '\\'; // the backslash and what follows stay as they are
	            }
	            code = "";
	        } else {
	            res = unicodeString.charAt(i);
	        }
	        // A zero char marks a dropped \r and is never appended.
	        if(res != 0) h+=res;
	    }
	    return h;
	}
}
