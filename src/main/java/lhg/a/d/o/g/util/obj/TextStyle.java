/*
 * Text and background RGB parts, white on black by default, plus size and label.
 */
package lhg.a.d.o.g.util.obj;

public final class TextStyle {
	public int textRed = 255;
	public int textGreen = 255;
	public int textBlue = 255;
	public int bgRed = 0;
	public int bgGreen = 0;
	public int bgBlue = 0;
	public int textSize = 30;
	public String label = "";
	
}
