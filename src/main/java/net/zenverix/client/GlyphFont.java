/*
 * Turns an AWT font, or a previously saved glyph set, into cached 8-bit coverage glyphs, and draws
 * text by alpha-blending them into the Canvas pixel array inside its clip rectangle. Glyphs live
 * in a 256 by 256 table indexed by the high and low byte of the char. AWT-backed instances render
 * missing entries on demand into an offscreen ARGB buffer. Stream-loaded instances fill all 65536
 * entries up front and have no font to render with. writeTo and load share one GZIP format:
 * compact-int cell width, height and ascent, then exactly 65536 glyph records in char order. After
 * dispose, lookups yield the empty glyph or null and putGlyph does nothing.
 */
package net.zenverix.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.zenverix.client.sprite.Canvas;

public final class GlyphFont
{

    /**
     * Number of pixels in the render buffer
     */
    private int pixelCount;

    /**
     * Graphics used to render glyphs into the pixel buffer
     */
    private java.awt.Graphics2D graphics;

    /**
     * The baseline ascent
     */
    private int ascent;

    private static final int UNSET = -1;

    /**
     * The font used for rendering glyphs
     */
    public java.awt.Font font;

    /**
     * Height of the character cell in pixels. It sets the number of rows in the render buffer and
     * is stored as the cell height of every rendered glyph.
     */
    private int height;

    /**
     * Glyph singleton used to designate blank glyphs
     */
    private static final Glyph EMPTY_GLYPH = new Glyph
        (
          new byte[] {}
                , 0, 0, 0, 0, 0, 0
        );

    /**
     * Created for each GlyphFont. Only the constructor taking a path and size uses it, to get the
     * component whose font metrics are measured.
     */
    Client client = new Client();

    private static final int ZERO = 0;

    /**
     * Temporary buffer used to render glyphs
     */
    private int[] pixels;

    /**
     * Glyphs grouped into blocks of 256
     */
    private Glyph[][] glyphs;

    /**
     * Set once by dispose and never cleared. Both putGlyph and lookupGlyph test it before touching
     * the glyph table, because dispose nulls that table.
     */
    private boolean disposed;


    /**
     * Width of the largest character cell of the font
     */
    private int cellWidth;

    /**
     * Image backed by the pixel buffer
     */
    private java.awt.image.BufferedImage image;

    /**
     * Metrics for the font, used for direct control of text layout
     */
    private java.awt.FontMetrics metrics;

    /**
     * Runs dispose when the object is collected, releasing the Graphics2D and image if the caller
     * never did.
     */
    @Override
    protected void finalize() throws Throwable
    {
        try
        {
            dispose();         //Same as dispose
        }finally
        {
            super.finalize();
        }

    }

    /**
     * A null glyph is stored as the shared empty glyph, so a filled entry is never null and
     * lookupGlyph will not try to render it. For example, 'A' (0x41) lands in page 0 at index
     * 0x41, and U+20AC lands in page 0x20 at index 0xAC.
     */
    public void putGlyph(char ch, Glyph glyph)
    {
        if(disposed)
        {
            return;
        }
        if(glyph == null)
        {
            glyph = EMPTY_GLYPH;
        }
        final int group = ch >>> 8;
        ch &= 255;
        final Glyph[][] localGlyphs; //To avoid excessive aaload
        Glyph[] chars;
        if((chars = (localGlyphs = glyphs)[group]) != null)
        {
            chars[ch] = glyph;
            return;
        }
        chars = new Glyph[256];
        localGlyphs[group] = chars;
        chars[ch] = glyph;
    }


    /**
     * Treats y as the baseline. A glyph's offsetY counts from the top of its cell, so subtracting
     * ascent places the cell top above y. Without alpha the colour is forced fully opaque; with
     * alpha, its top byte scales the coverage. Returns the advance so callers can step the pen.
     */
    public int drawChar(char ch, int x, int y, int color,boolean alpha)
    {
        final Glyph glyph;
        blendPixels((glyph = getGlyph(ch)).pixels, glyph.bitmapWidth,
            glyph.bitmapHeight,
            glyph.offsetX + x, glyph.offsetY + y - ascent,
            alpha ? color : color | 0xFF_00_00_00);
        return glyph.advance;
    }

    public int drawStringCentered(final String text,int x,int y,int color)
    {
        return drawCenteredText(text,x,y,color,false);
    }


    /**
     * Creates an image
     * @param pixels
     *      Buffer used for rendering
     * @return
     *      Image
     */
    private static java.awt.image.BufferedImage createImage (
        final int[] pixels, final int width, final int height )
    {
        // Wraps the int array in a non-premultiplied ARGB image, so drawing into the image writes
        // 0xAARRGGBB values straight into that array. The array must hold at least width*height
        // ints.
        final java.awt.image.DirectColorModel colorModel =
            new java.awt.image.DirectColorModel ( 32
                , 0x00FF_0000
                , 0x0000_FF00
                , 0x0000_00FF
                , 0xFF00_0000 );
        return new java.awt.image.BufferedImage (
            colorModel
            , java.awt.image.Raster.createWritableRaster (
            colorModel.createCompatibleSampleModel ( width, height )
            , new java.awt.image.DataBufferInt ( pixels
                , width * height )
            , null )
            , false
            , new Hashtable () );
    }


    /**
     * The stream is read through load and not closed here; the caller keeps ownership of it. Since
     * font stays null, this instance depends on load having filled every glyph.
     */
    public GlyphFont ( final InputStream in ) throws IOException
    {
        font = null;
        load ( in );
    }

    /**
     * Saves this GlyphFont to a file as a GZipped series of glyphs
     *
     * @param output
     *            File to write to
     * @throws java.io.IOException
     *             While writing
     */
    public void save ( final File output ) throws IOException
    {
        final FileOutputStream fileOut =
            new FileOutputStream ( output );
        // writeTo only finishes the GZIP stream, so the file is closed here even when writing
        // fails.
        try
        {
            writeTo ( fileOut );
        }finally
        {
            fileOut.close ();
        }
    }

    /**
     * Returns the highest glyph top relative to the baseline, which is never above 0 because the
     * search starts there. For example, with ascent 20 a glyph at offsetY 3 gives -17. A null or
     * empty string gives 0.
     */
    public int getTopOffset(final String text)
    {
        if(text == null || text.length() == 0)
        {
            return 0;
        }
        int y = 0;
        for(int i = 0, j = text.length();i != j;++i)
        {
            final int ty;
            if(y > (ty = getCharTop(text.charAt(i))))
            {
                y = ty;
            }
        }
        return y;
    }
    /**
     * Saves this GlyphFont to a file as a GZipped series of glyphs
     *
     * @param output
     *            File to save to
     * @throws java.io.IOException
     *             If unable to write
     */
    public void save ( final String output ) throws IOException
    {
        save ( new File ( output ) );
    }

    /**
     * Writes this GlyphFont to a byte array as a GZipped series of glyphs
     *
     * @return GlyphFont as a series of bytes
     * @throws java.io.IOException
     *             If unable to write to memory
     */
    public byte[] toBytes () throws IOException
    {
        final ByteArrayOutputStream byteOut =
          new ByteArrayOutputStream ();
        writeTo ( byteOut );
        return byteOut.toByteArray ();
    }


    public int getAscent ()
    {
        return ascent;
    }

    private void blendPixels ( final byte[] alphaPixels,
                               final int sourceWidth,
                               final int sourceHeight,
                               int x,
                               int y, final int color )
    {
        // Clips the bitmap to the Canvas clip rectangle, with clipRight and clipBottom treated as
        // exclusive. It does this by moving the start point into the bitmap and shrinking the copy
        // size. For example, a 10-wide glyph at x = -3 with clipLeft 0 starts at column 3 and
        // copies 7 columns.
        if ( sourceWidth < 1 || sourceHeight < 1 )
        {
            return;
        }
        int startX = 0;
        int startY = 0;
        int copyWidth = sourceWidth;
        int copyHeight = sourceHeight;
        final int minX = Canvas.clipLeft;
        if ( x < minX )
        {
            final int diffX = minX - x;
            startX += diffX;
            copyWidth -= diffX;
            x = minX;
        }
        final int minY = net.zenverix.client.sprite.Canvas.clipTop;
        if ( y < minY )
        {
            final int diffY = minY - y;
            startY += diffY;
            copyHeight -= diffY;
            y = minY;
        }
        final int maxX = net.zenverix.client.sprite.Canvas.clipRight;
        if ( x + copyWidth > maxX )
        {
            copyWidth = maxX - x;
        }
        final int maxY = net.zenverix.client.sprite.Canvas.clipBottom;
        if ( y + copyHeight > maxY )
        {
            copyHeight = maxY - y;
        }
        if ( copyWidth < 1 || copyHeight < 1 )
        {
            return;
        }
        // The alpha byte of the colour acts as an overall opacity applied to every coverage value.
        final int mask = color >>> 24;
        final int scanline = net.zenverix.client.sprite.Canvas.width;
        int alphaPos = startX + startY * sourceWidth;
        int screenPos = x + y * scanline;
        int[] screenPixels = net.zenverix.client.sprite.Canvas.pixels;
        for ( int row = 0; row != copyHeight; ++row )
        {
            for ( int column = 0; column != copyWidth; ++column )
            {
                // Each blended result is masked with 16777215 (0xFFFFFF), so canvas pixels are
                // stored with their top byte cleared.
                screenPixels [ screenPos + column ] =
                  blendColor ( screenPixels [ screenPos + column ], color,
                      scaleAlpha ( alphaPixels[ alphaPos + column ] & 255,
                          mask ) ) & 16_777_215;
            }
            // The two positions advance by different row widths: the bitmap is sourceWidth wide
            // and the canvas is Canvas.width wide.
            alphaPos += sourceWidth;
            screenPos += scanline;
        }
    }

    public GlyphFont ( final File file ) throws IOException
    {
        font = null;
        final FileInputStream stream = new FileInputStream ( file );
        try
        {
            load ( stream );
        }finally
        {
            stream.close ();
        }

    }

    public GlyphFont ( final String path, final int size,
                       final boolean antialiasing )
        throws java.awt.FontFormatException, IOException
    {
        // Gives the same value as (float) size, computed by way of its decimal string.
        final float fontSize = Float.parseFloat ( Integer.toString ( size ) );
        // The path is resolved under the cache directory.
        font = java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT,new File
        (CacheDirectory.getCacheDirectory(),path));
        font = font.deriveFont ( fontSize );
        // A null metrics result aborts construction with a RuntimeException.
        metrics = client.getGameComponent().getFontMetrics(font);
        if ( metrics == null )
        {
            throw new RuntimeException ();
        }
        ascent = metrics.getAscent ();
        final java.awt.Rectangle metricBounds;
        // The largest character bounds set the size of the scratch buffer that holds one rendered
        // character. A font whose bounds are empty is rejected below.
        cellWidth =
          ( metricBounds = font.getMaxCharBounds (
              metrics.getFontRenderContext () ).getBounds () ).width;
        height = metricBounds.height;
        if ( cellWidth < 1 || height < 1 )
        {
            throw new RuntimeException ();
        }
        pixelCount = cellWidth * height;
        pixels = new int[pixelCount];
        image = createImage ( pixels, cellWidth, height );
        graphics = image.createGraphics ();
        if ( graphics == null )
        {
            throw new RuntimeException ();
        }
        graphics.setFont ( font );
        // When antialiasing is false, no hint is set and the Graphics2D default applies.
        if ( antialiasing )
        {
            graphics.setRenderingHint (
                java.awt.RenderingHints.KEY_TEXT_ANTIALIASING
                , antialiasing
                    ? java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                    : java.awt.RenderingHints
                    .VALUE_TEXT_ANTIALIAS_OFF );
        }
        // Draws in opaque white, so after drawing, each pixel's alpha byte is the glyph coverage.
        // renderGlyph keeps that alpha byte and drops the colour.
        graphics.setColor ( new java.awt.Color ( -1, true ) );
        //Construct map of 256 unicode pages
        glyphs = new Glyph[256][];
    }

    public GlyphFont ( final String path ) throws IOException
    {
        this ( new File ( path ) );
    }

    /**
     * Gets the glyph associated with the given character
     *
     * @param ch
     *            Character to return the Glyph for
     * @return Glyph associated with the given character
     */
    public Glyph getGlyph ( final char ch )
    {
        return lookupGlyph ( ch, true );
    }

    public GlyphFont ( final URL url ) throws IOException
    {
        //Load from URL, closing the stream as the File constructor does
        font = null;
        final InputStream stream = url.openStream ();
        try
        {
            load ( stream );
        }finally
        {
            stream.close ();
        }
    }

    /**
     * Mixes front over back using mask in 0..255, dividing by 256 rather than 255. Red and blue
     * share one multiply because each 8-bit product stays inside its own 16-bit lane; green is
     * done separately. Example: front red 255 over black at mask 128 gives 0xFF0000*128 =
     * 0x7F800000, which masks to 0x7F000000 and shifts to red 127. The front alpha byte is ORed in
     * after the shift.
     */
    private static int blendColor ( final int back, final int front,
                                    final int mask )
    {
        if ( mask == 0 )
        {
            return back;
        }
        else if ( mask == 255 )
        {
            return front;
        }
        final int inverse = 255 - mask;
        return ( front & 0xFF_00_00_00 )
          | ( ( ( ( front & 0x00_FF_00_FF ) * mask
          + ( back & 0x00_FF_00_FF ) * inverse )
          & 0xFF_00_FF_00 )
          | ( ( front & 0x00_00_FF_00 ) * mask
          + ( back & 0x00_00_FF_00 ) * inverse
          & 0x00_FF_00_00 ) ) >>> 8;
    }

    /**
     * Returns null for chars the font cannot display, so lookupGlyph can choose between the empty
     * glyph and null. Otherwise it draws the char once, finds its opaque bounding box and copies
     * it out as alpha bytes. The box origin becomes the glyph offset inside the cell.
     */
    private Glyph renderGlyph ( final char ch )
    {
        if ( !font.canDisplay ( ch ) )
        {
            return null;
        }
        //Render the glyph to the pixel buffer, then scan the
        //bitmap for its bounds
        /**
         * Cache as local fields
         */
        final int pixelCount = this.pixelCount;
        final int cellWidth = this.cellWidth;
        final int height = this.height;
        int run;
        final int[] pixels = this.pixels;
        for ( run = 0; run != pixelCount; ++run )
        {
            //Clear all the pixels in the buffer
            pixels [ run ] = 0;
        }
        // Drawing at maxAscent puts the baseline that many rows below the top of the buffer.
        graphics.drawString ( String.valueOf ( ch )
            , 0, metrics.getMaxAscent () );
        int startX = cellWidth;
        int startY = 0;
        int endX = 0;
        int endY = 0;
        int i = 0;
        // A row's left edge is its first pixel with nonzero alpha. Only the unbroken run of blank
        // rows at the top moves startY, while endY follows the last row that has ink.
        for ( int y = 0; y != height; ++y )
        {
            //Find the first opaque pixel of the row
            int x = cellWidth;
            for ( int j = 0; j != x; ++j )
            {
                if ( ( pixels[ i + j ] & 0xFF_00_00_00 ) != 0 )
                {
                    x = j;
                    break;
                }
            }
            i += cellWidth;
            if ( x != cellWidth )
            {
                endY = 1 + y;
                // At this point i already points at the next row, so i - j - 1 walks leftward from
                // the last column. The scan reaches column x, which is opaque, so it always stops
                // with min set to the exclusive right edge. Example: with cellWidth 10 and opaque
                // columns 2 to 5, it stops at j = 4 and sets min to 6.
                int min = cellWidth - x;
                if ( min < endX )
                {
                    min = endX;
                }
                //Find the last opaque pixel of the row
                for ( int j = 0; j != min; ++j )
                {
                    if ( ( pixels[ i - j - 1 ] & 0xFF_00_00_00 ) != 0 )
                    {
                        min = cellWidth - j;
                        break;
                    }
                }
                if ( startX > x )
                {
                    startX = x;
                }
                if ( endX < min )
                {
                    endX = min;
                }
            }
            else if ( startY == y )
            {
                //Skip leading blank rows
                startY = 1 + y;
            }
        }
        if ( startX < 0 )
        {
            endX += startX; //Subtract
            startX = 0;
        }
        if ( startY < 0 )
        {
            endY += startY;
            startY = 0;
        }
        // A char with no opaque pixels leaves startX = cellWidth, endX = 0, startY = height and
        // endY = 0. These clamps collapse it to a 0 by 0 bitmap instead of a negative size.
        if ( startX > endX )
        {
            //Clamp conditions
            endX = startX;
        }
        if ( startY > endY )
        {
            endY = startY;
        }
        //Calculate width and height for blit
        final int width = endX - startX;
        final int glyphHeight = endY - startY;
        final byte[] bitmap = new byte[width * glyphHeight];
        run = 0;
        i = startX + startY * cellWidth;
        for ( int y = 0; y != glyphHeight; ++y, i += cellWidth )
        {
            for ( int x = 0; x != width; ++x )
            {
                // Keeps only the alpha byte, which holds the coverage from drawing in opaque
                // white.
                bitmap[ run + x ] = ( byte ) ( pixels[ i + x ] >>> 24 );
            }
            run += width;
        }
        // The advance comes from the metrics, not the bitmap, so a space and other blank chars
        // still move the pen.
        return new Glyph ( bitmap, width, glyphHeight,
            startX, startY,
            metrics.charWidth ( ch ), height );
    }

    public int getCellWidth ()
    {
        return cellWidth;
    }

    /**
     * Forces the colour opaque once here, then passes alpha true so drawChar uses that colour
     * unchanged. Each char is drawn at x plus the advances so far, and the sum of advances is
     * returned. A null string draws nothing and returns 0.
     */
    public int drawText(final String text,int x,int y,int color,boolean alpha)
    {
        if(text == null)
        {
            return 0;
        }
        if(!alpha)
        {
            color |= 0xFF_00_00_00;
        }
        int curr = 0;
        for(int i = 0, j = text.length();i != j;++i)
        {
            curr += drawChar(text.charAt(i),x + curr,y,color,true);
        }
        return curr;
    }

    /**
     * Combines the first char's x offset, the highest top relative to the baseline, the summed
     * advances and the tallest cell height. The height is the cell height, not the bitmap height.
     */
    public java.awt.Rectangle getStringBounds(final String text)
    {
        return new java.awt.Rectangle(getFirstCharOffset(text),
            getTopOffset(text),getStringWidth(text),
            getMaxCharHeight(text));
    }

    public int getStringWidth(final String text)
    {
        if(text == null)
        {
            return 0;
        }
        int x = 0;
        for(int i = 0,j = text.length();i != j;++i)
        {
            // This is the same total that drawText returns for the string.
            x += getCharAdvance(text.charAt(i));
        }
        return x;
    }


    /**
     *  Gets the glyph associated with the specified character, rendering
     *  and caching it if it is not cached yet. If the character cannot be
     *  rendered, returns the blank glyph when render is set, else null.
     *
     */
    public Glyph lookupGlyph ( final char ch, final boolean render )
    {
        // A disposed font has a null table, so this check has to come before the table is read.
        if ( disposed )
        {
            return render ? EMPTY_GLYPH : null;
        }
        final int group = ch >>> 8;
        final int id = ch & 255;
        final Glyph[][] localGlyphs;
        Glyph[] block;
        Glyph glyph;
        if ( ( block = ( localGlyphs = glyphs )[ group ] ) != null
          && ( glyph = block[ id ] ) != null )
        {
            return glyph;
        }
        // Stream-loaded fonts fill every entry, so they never get here; this step needs the AWT
        // font. An undisplayable char is cached as the empty glyph only when render is true. With
        // render false nothing is stored, and the char is tried again on the next lookup.
        glyph = renderGlyph ( ch );
        if ( glyph == null )
        {
            if ( !render )
            {
                return null;
            }
            glyph = EMPTY_GLYPH;
        }
        if ( block == null )
        {
            block = localGlyphs[ group ] = new Glyph[256];
        }
        block[ id ] = glyph;
        return glyph;
    }

    public int getCharHeight(final char ch)
    {
        // For rendered glyphs this is the font's cell height, the same for every char, not the
        // bitmap height.
        return getGlyph(ch).height;
    }

    public void dispose ()
    {
        // A second call does nothing. The flag is set before anything is released, so lookups and
        // putGlyph stop using the table. A failure while releasing the Graphics2D or image is
        // ignored, so the rest of the cleanup still happens.
        if ( disposed )
        {
            return;
        }
        disposed = true;
        glyphs = null;
        pixels = null;
        metrics = null;
        final java.awt.Graphics2D graphics;
        if ( ( graphics = this.graphics ) != null )
        {
            this.graphics = null;
            try
            {
                graphics.dispose ();
            }catch(final Exception ignored){}
        }
        final java.awt.Image image;
        if ( ( image = this.image ) != null )
        {
            this.image = null;
            try
            {
                image.flush ();
            }catch(final Exception ignored){}
        }
    }

    public GlyphFont(final String path, final java.awt.Component component,
                     java.awt.Font font,
                     final boolean antialiasing)
        throws java.awt.FontFormatException, IOException
    {
        // The component supplies the font metrics, so both it and the font are required.
        if ( component == null || font == null )
        {
            throw new IllegalArgumentException ();
        }
        // this.font keeps the font as loaded from path, or the given font when path is null; a font
        // loaded from path is rendered with the copy derived to size 32.
        this.font = font = path == null ? font : java.awt.Font.createFont(java.awt.Font.TRUETYPE_FONT,new File
        (CacheDirectory.getCacheDirectory(),path));
        final java.awt.Rectangle metricBounds;
        font = path == null ? font : font.deriveFont(32f);
        metrics = component.getFontMetrics(font);
        if ( metrics == null )
        {
            throw new RuntimeException ();
        }
        ascent = metrics.getAscent ();
        cellWidth =
          ( metricBounds = font.getMaxCharBounds (
              metrics.getFontRenderContext () ).getBounds () ).width;
        height = metricBounds.height;
        if ( cellWidth < 1 || height < 1 )
        {
            //If this error ever occurred, it implies the font
            //the user has given is outside of acceptable parameters
            throw new RuntimeException ();
        }
        pixelCount = cellWidth * height;
        pixels = new int[pixelCount];
        image = createImage ( pixels, cellWidth, height );
        graphics = image.createGraphics ();
        if ( graphics == null )
        {
            throw new RuntimeException ();
        }
        graphics.setFont ( font );
        if ( antialiasing )
        {
            graphics.setRenderingHint (
                java.awt.RenderingHints.KEY_TEXT_ANTIALIASING
                , antialiasing
                    ? java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON
                    : java.awt.RenderingHints
                    .VALUE_TEXT_ANTIALIAS_OFF );
        }
        graphics.setColor ( new java.awt.Color ( -1, true ) );
        //Construct map of 256 unicode pages
        glyphs = new Glyph[256][];
    }

    public int getHeight ()
    {
        return height;
    }

    public GlyphFont ( final java.awt.Component component,
                       final String fontName, final int style, final int size,
                       final boolean antialiasing )
        throws java.awt.FontFormatException, IOException
    {
        //Load from font
        this ( null, component, new java.awt.Font ( fontName, style, size ),
            antialiasing );
    }

    public int drawCenteredText(final String text,final int x,final int y,
                           final int color,
                           final boolean alpha)
    {
        // Integer halving leaves the extra pixel of an odd width to the right of x: width 7 starts
        // at x - 3.
        return drawText(text,x - (getStringWidth(text) / 2),y,color,alpha);
    }

    /**
     * Values 0 to 127 take one byte. Any other value takes four bytes: first its low 7 bits with
     * bit 7 set as the marker, then bits 7 to 14, 15 to 22 and 23 to 30. Only values from 0 to
     * 2147483647 read back unchanged. Example: 300 is written as 0xAC, 0x02, 0x00, 0x00.
     */
    static void writeCompactInt ( final DataOutputStream stream, final int val )
        throws IOException
    {
        if ( ( val & 127 ) == val )
        {
            //Only 7 bits required
            stream.writeByte ( ( byte ) val );
        }
        else
        {
            stream.writeByte ( ( byte ) ( val | 128 ) );
            stream.writeByte ( ( byte ) ( val >>> 7 ) );
            stream.writeByte ( ( byte ) ( val >>> 15 ) );
            stream.writeByte ( ( byte ) ( val >>> 23 ) );
        }
    }

    public int drawStringRight(final String text,final int x,final int y,
                               final int color)
    {
        return drawRightText(text,x,y,color,false);
    }

    /**
     * Calls lookupGlyph with render false for every char. On an AWT-backed font this renders and
     * caches each displayable char, and each undisplayable one is written as a single 0 byte, the
     * same bytes the empty glyph encodes to. The GZIP stream is finished but not closed, which
     * leaves output open for the caller.
     */
    public void writeTo ( final OutputStream output ) throws IOException
    {
        //Encode all glyphs into a GZip compressed series
        final GZIPOutputStream zipOut =
          new GZIPOutputStream ( output );
        final DataOutputStream dataOut = new DataOutputStream ( zipOut );
        writeCompactInt ( dataOut, cellWidth );
        writeCompactInt ( dataOut, height );
        writeCompactInt ( dataOut, ascent );
        for ( int i = 0; i != 65536; ++i )
        {
            Glyph glyph;
            //Write all glyphs sequentially (encoded)
            if ( ( glyph = lookupGlyph ( ( char ) i, false ) ) == null )
            {
                dataOut.writeByte ( 0 );
                continue;
            }
            glyph.writeTo ( dataOut );
        }
        zipOut.finish (); //Finish the compressed stream
    }


    public int getCharTop(final char ch)
    {
        // Gives the glyph top relative to the baseline y passed to drawChar; the value is negative
        // above it.
        return getGlyph(ch).offsetY - ascent;
    }

    public java.awt.Rectangle getCharBounds(final char ch)
    {
        return getGlyph(ch).getBounds();
    }

    public boolean isDisposed ()
    {
        return disposed;
    }

    public GlyphFont ( final byte[] data ) throws IOException
    {
        //Load from byte array
        this ( new ByteArrayInputStream ( data, ZERO, data.length ) );
    }

    public GlyphFont ( final byte[] data, final int offset, final int len )
        throws IOException
    {
        this ( new ByteArrayInputStream ( data, offset, len ) );
    }


    public int drawChar(char ch,int x,int y,int color)
    {
        // Draws with the colour forced fully opaque.
        return drawChar(ch, x, y, color,false);
    }

    public int getCharXOffset(final char ch)
    {
        return getGlyph(ch).offsetX;
    }

    private static int scaleAlpha ( final int alpha, final int mask )
    {
        // Scales coverage with a shift instead of dividing by 255. Using mask + 1 keeps full
        // values intact: 255 * 256 >>> 8 = 255, while mask 0 gives 0 for any coverage up to 255.
        return alpha * ( mask + 1 ) >>> 8;
    }

    static int readCompactInt ( final DataInputStream stream )
        throws IOException
    {
        // Inverse of writeCompactInt. A byte with bit 7 clear is the value itself. Otherwise its
        // low 7 bits join the next three bytes at shifts 7, 15 and 23, so 0xAC, 0x02, 0x00, 0x00
        // gives 44 | 2 << 7 = 300. The result is never negative.
        int data = stream.readByte () & 255;
        if ( ( data & 128 ) == 0 )
        {
            return data;
        }
        data = data & 127 | ( stream.readByte () & 255 ) << 7;
        data |= ( stream.readByte () & 255 ) << 15;
        data |= ( stream.readByte () & 255 ) << 23;
        return data;
    }

    public int getMaxCharHeight(final String text)
    {
        if(text == null)
        {
            return 0;
        }
        // Returns 0 for a null or empty string.
        int maxY = 0;
        for(int i = 0,j = text.length();i != j;++i)
        {
            final int y;
            if(maxY < (y = getCharHeight(text.charAt(i))))
            {
                maxY = y;
            }
        }
        return maxY;
    }

    public int getCharAdvance(final char ch)
    {
        return getGlyph(ch).advance;
    }

    public int drawString(final String text,final int x,final int y,
                          final int color)
    {
        return drawText(text,x,y,color,false);
    }

    public int getFirstCharOffset(final String text)
    {
        if(text == null || text.length() == 0)
        {
            return 0;
        }
        // Only the first char's offset is used, which gives the left edge of the string's bounds.
        return getCharXOffset(text.charAt(0));
    }

    public int drawRightText(final String text,final int x,final int y,
                             final int color,
                             final boolean alpha)
    {
        // Ends the text at x by subtracting the summed advances before drawing.
        return drawText(text,x - getStringWidth(text),y,color,alpha);
    }



    private void load ( InputStream input ) throws IOException
    {
        int cellWidth;
        int height;
        int ascent;
	    /* Load from InputStream
		 * Should be sequence of glyphs
		 */
        final InputStream zipIn =
          new GZIPInputStream ( input );
        final DataInputStream dataIn = new DataInputStream ( zipIn );
        // Passing the DataInputStream on lets each Glyph constructor reuse it instead of wrapping
        // the stream again.
        input = dataIn;
        cellWidth = readCompactInt ( dataIn );
        height = readCompactInt ( dataIn );
        ascent = readCompactInt ( dataIn );
        // A zero header size zeroes both sizes, but the glyph records that follow are still read
        // as normal.
        if ( cellWidth == 0 || height == 0 )
        {
            //Invalid font
            cellWidth = height = 0;
        }
        this.cellWidth = cellWidth;
        this.height = height;
        this.ascent = ascent;
        glyphs = new Glyph[256][];
        // Exactly 65536 records are read in char order, so every table entry is filled and a
        // shorter stream fails with EOFException. The render buffer, graphics and metrics stay
        // null for fonts loaded this way.
        for ( int k = 0; k != 65536; )
        {
            final Glyph glyph = new Glyph ( input );
            putGlyph ( ( char ) k++, glyph );
        }
    }
}
