/*
 * Abstract base for drawable images. It holds a pixel array, its height and width, a scale array
 * and an AWT image. render passes the first four to Canvas.setRaster so that later drawing targets
 * this object's pixels. Subclasses supply the drawOnto and paintLayer drawing methods. A static
 * decryptString helper XORs each character with one of two keys.
 */
package net.zenverix.client;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

import net.zenverix.client.sprite.Canvas;

@SuppressWarnings("all")
public abstract class Drawable {

    /**
     * Decrypts a string.
     *
     * @param encrypted the encrypted string.
     * @return the decrypted string.
     */
    public static String decryptString(String encrypted) {
        char[] chars = encrypted.toCharArray();
        // Evaluates to 64 ^ 9 = 73. The second key is 112 ^ 3 = 115. For a three-character string,
        // indexes 2 and 0 are XORed with 115 and index 1 with 73.
        int decryptionKey1 = 4 << 4 ^ (2 << 2 ^ 1);
        int decryptionKey2 = (2 ^ 5) << 4 ^ 3;
        char[] decryptedChars = new char[chars.length];
        int i;
        // keys alternate, starting with the second key at the last character
        for (i = chars.length - 1; i >= 0; i--) {
            decryptedChars[i] = ((char) (encrypted.charAt(i) ^ decryptionKey2));
            // Decrementing here makes the loop step back two characters per pass. The check stops
            // odd-length strings from reading index -1.
            if(--i < 0){
                break;
            }
            decryptedChars[i] = ((char) (encrypted.charAt(i) ^ decryptionKey1));
        }
        return new String(decryptedChars);
    }



    abstract void drawOnto(Component component, int x, int y, boolean flag);

    public abstract void paintLayer(int y, Graphics graphics, int x);

    protected Drawable() {
    }
    
    final public void render() {
		Canvas.setRaster(height, width, pixels, scales);
	}
    
    protected int[] pixels;

    protected int height;

    protected int width;

    protected float[] scales;
    
    protected Image image;

}
