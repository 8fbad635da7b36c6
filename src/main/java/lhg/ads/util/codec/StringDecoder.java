/*
 * Decodes a string in stages. The chars are narrowed to bytes and passed through the inflating
 * codec's stream transform. The last output byte then serves as a key. Each other byte is split
 * into 4-bit halves, each half is mapped through the table, and the halves are rejoined, XORed
 * with the key and masked to one byte. The resulting bytes are read as UTF-8.
 */
package lhg.ads.util.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class StringDecoder {
	private static int[] table;
	
	private static InflatingCodec codec;
	
	static {
		int[] validTable = {};
		table = new int[]{};
		new KeySchedule();
		
		codec = new InflatingCodec();
	}
	
	private static byte[] toBytes(char[] chars) {
		// Keeps only the low 8 bits of each char.
		byte[] out = new byte[chars.length];
		for (int i = 0; i < chars.length; i++) {
			out[i] = (byte)chars[i];
		}
		return out;
	}
	
	private static char[] toChars(byte[] bytes) {
        char[] out = new char[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
                int anInt = bytes[i];
                // Turns signed bytes into 0 to 255, so -1 becomes 255.
                if (anInt < 0) {
                        anInt = 256 + anInt;
                }
                out[i] = (char) anInt;
        }
        return out;
}
	
	public static String decode(String in) throws IOException {
		InflatingCodec codec = StringDecoder.codec;
		StreamTransform input = codec;
		
        byte[] bytes = new byte[in.length()];
        // This deprecated getBytes overload copies only the low byte of each char.
        in.getBytes(0, in.length(), bytes, 0);

        ByteArrayInputStream inStream = new ByteArrayInputStream(bytes);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        
		input.transform(inStream, outStream);
		
        char[] transformed = toChars(outStream.toByteArray());
        // Empty transform output returns an empty string before any key is read.
        if(transformed.length <= 0) {
        	return "";
        }
        
        // the last character holds the XOR key for the rest
        char[] decodeBytes = new char[transformed.length - 1];
        int key = transformed[decodeBytes.length];
        if(key < 0)
        	key = 256 + key;
        
        for(int i = 0; i < decodeBytes.length; i++) {
        	int value = transformed[i];
        	
        	// For value 171 (0xAB), lowIndex is 11 and highIndex is 10.
        	int lowIndex = value % 16;
        	int highIndex = value / 16;
        	
        	int low = table[lowIndex];
        	int high = table[highIndex];
        	
        	high = high << 4;
        	low += high;
        	
        	low = low ^ key;
        	
        	// The mask keeps the result in 0 to 255 after the shift and XOR.
        	low &= 0xff;
        	decodeBytes[i] = (char) (low);
        }
       return new String(toBytes(decodeBytes), "utf-8");
	}
}
