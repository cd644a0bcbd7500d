/*
 * Holds one glyph as a row-major array of 8-bit coverage values, plus the cell placement used to
 * draw it: offsets, advance and cell height. It also converts the glyph to and from a compact
 * binary record. The stream constructor and writeTo form a matched pair. A flags byte says which
 * fields follow, and then the bitmap size and bytes, the X and Y offsets, the advance and the cell
 * height come in that order, with integers in GlyphFont's compact encoding. The array constructor
 * builds glyphs from rendered pixels and clamps bad arguments instead of throwing.
 */
package net.zenverix.client;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An immutable Glyph used for GlyphFont
 */
public class Glyph
{

    /**
     * Horizontal offset before rendering
     */
    public final int offsetX;

    /**
     * Vertical offset before rendering
     */
    public final int offsetY;

    /**
     * Horizontal advance after rendering
     */
    public final int advance;

    /**
     * Height of the character cell
     */
    public final int height;

    /**
     * Bitmap Height
     */
    public final int bitmapHeight;

    /**
     * Array of bytes representing the bitmap, with alpha values in the form of 0 to 255
     */
    public final byte[] pixels;

    /**
     * Bitmap width
     */
    public final int bitmapWidth;

    public Glyph (final InputStream in ) throws IOException
    {
        //read encoded object
        final DataInputStream dataIn =
          in instanceof DataInputStream ? ( DataInputStream ) in
            : new DataInputStream ( in );
        int width;
        int height;
        int flags;
        // Bit 1 of the flags marks a bitmap. A record that declares a zero width or height is
        // treated as having no bitmap at all, so both sizes become 0 and no pixel bytes are read.
        if ( ( ( flags = dataIn.readByte () & 255 ) & 1 ) != 0 )
        {
            width = GlyphFont.readCompactInt ( dataIn );
            height = GlyphFont.readCompactInt ( dataIn );
            if ( width == 0 || height == 0 )
            {
                width = height = 0;
            }
        }
        else
        {
            width = height = 0;
        }
        // The product is taken as a long, so a huge declared size such as 70000 by 70000 is caught
        // here instead of wrapping to a wrong int length.
        final long size = ( long ) width * height;
        if ( width < 0 || height < 0 || size > Integer.MAX_VALUE )
        {
            throw new IOException ( "Invalid glyph bitmap size" );
        }
        final byte[] block = readBlock ( dataIn, ( int ) size );
        // Offsets are present only together with a bitmap. X needs flag bits 1 and 2 (mask 3), Y
        // needs bits 1 and 4 (mask 5), and otherwise each defaults to 0, which matches what
        // writeTo emits.
        int x = ( flags & 3 ) == 3 ? GlyphFont.readCompactInt ( dataIn ) : 0;
        int y = ( flags & 5 ) == 5 ? GlyphFont.readCompactInt ( dataIn ) : 0;
        int advance = ( flags & 8 ) != 0 ? GlyphFont.readCompactInt ( dataIn ) : 0;
        int cellHeight = ( flags & 16 ) != 0 ? GlyphFont.readCompactInt ( dataIn ) : 0;

        bitmapWidth = width;
        bitmapHeight = height;
        pixels = block;
        offsetX = x;
        offsetY = y;
        this.advance = advance;
        this.height = cellHeight;
    }

    /**
     * Reads exactly length bytes in chunks of 8192, so the array grows only as bytes actually
     * arrive. A stream shorter than the declared size fails with EOFException from readFully. A
     * length of 0 returns an empty array.
     */
    private static byte[] readBlock ( final DataInputStream in, final int length )
        throws IOException
    {
        final ByteArrayOutputStream out =
          new ByteArrayOutputStream ( Math.min ( length, 8192 ) );
        final byte[] buffer = new byte[8192];
        int remaining = length;
        while ( remaining > 0 )
        {
            final int n = Math.min ( remaining, buffer.length );
            in.readFully ( buffer, 0, n );
            out.write ( buffer, 0, n );
            remaining -= n;
        }
        return out.toByteArray ();
    }

    /**
     * Flags are derived from the field values, so zero fields and empty bitmaps are simply left
     * out. A glyph without a bitmap also drops its offsets, which then read back as 0. An all-zero
     * glyph therefore encodes as the single byte 0.
     */
    public void writeTo ( final OutputStream out ) throws IOException
    {
        //Write all glyph data to stream
        final DataOutputStream dataOut =
          out instanceof DataOutputStream ? ( DataOutputStream ) out
            : new DataOutputStream ( out );
        final int width = bitmapWidth;
        final int height = bitmapHeight;
        final int startX = offsetX;
        final int startY = offsetY;
        final int advance = this.advance;
        final int cellHeight = this.height;
        int flags = 0;
        if ( width > 0 && height > 0 )
        {
            flags |= 1;
            if ( startX != 0 )
            {
                flags |= 2;
            }
            if ( startY != 0 )
            {
                flags |= 4;
            }
        }
        if ( advance != 0 )
        {
            flags |= 8;
        }
        if ( cellHeight != 0 )
        {
            flags |= 16;
        }
        dataOut.writeByte ( ( byte ) flags );
        if ( ( flags & 1 ) != 0 )
        {
            //Write bitmap, dimensions
            final byte[] block = pixels;
            GlyphFont.writeCompactInt ( dataOut, width );
            GlyphFont.writeCompactInt ( dataOut, height );
            // Writes the first width*height bytes in row-major order, one per pixel, which is the
            // same count the stream constructor reads back.
            for ( int i = 0, count = width * height; i != count; )
            {
                dataOut.writeByte ( block [ i++ ] );
            }
        }
        if ( ( flags & 3 ) == 3 )
        {
            //Write offsetX
            GlyphFont.writeCompactInt ( dataOut, startX );
        }
        if ( ( flags & 5 ) == 5 )
        {
            //Write offsetY
            GlyphFont.writeCompactInt ( dataOut, startY );
        }
        if ( ( flags & 8 ) != 0 )
        {
            //Write advance
            GlyphFont.writeCompactInt ( dataOut, advance );
        }
        if ( ( flags & 16 ) != 0 )
        {
            //Write height
            GlyphFont.writeCompactInt ( dataOut, cellHeight );
        }
    }

    /**
     * Describes the character cell, not the bitmap: the width is the advance and the height is the
     * cell height, both placed at the glyph offsets.
     */
    public java.awt.Rectangle getBounds(  )
    {
        return new java.awt.Rectangle(offsetX,offsetY,advance,height);
    }

    /**
     * An impossible bitmap becomes an empty 0 by 0 bitmap. That covers a negative size, a missing
     * array, or an array shorter than width*height. Negative placement values are clamped to 0, so
     * this constructor does not throw. The array is stored as given, not copied.
     */
    public Glyph ( byte[] block,
                   int width, int height, int startX, int startY,
                   int advance, int cellHeight)
    {
        //Verify parameters
        if ( width < 0 || height < 0 || block == null
          || width * height > block.length )
        {
            width = height = 0;
        }
        if ( block == null )
        {
            block = new byte [0];
        }
        if ( startX < 0 )
        {
            startX = 0;
        }
        if ( startY < 0 )
        {
            startY = 0;
        }
        if ( advance < 0 )
        {
            advance = 0;
        }
        if ( cellHeight < 0 )
        {
            cellHeight = 0;
        }
        this.pixels = block;
        this.bitmapWidth = width;
        this.bitmapHeight = height;
        this.offsetX = startX;
        this.offsetY = startY;
        this.advance = advance;
        this.height = cellHeight;
    }
}
