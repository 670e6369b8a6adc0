package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Bitmap font loaded lazily from a resource file; instances are cached per resource path.
 */
public final class BitmapFont
{
	// // // FIELDS  // // //
	
	private static Hashtable cache = new Hashtable();
	private String resourcePath;
	
	private boolean caseSensitive;
	private String charset;
	private short[] offsets;
	private byte[] advances;
	private int spaceIndex;

	private Image image;
	private int height;
	
	
	// // // CONSTRUCTION // // //
	
	private BitmapFont(String resourcePath)
	{
		this.resourcePath = resourcePath;
	}

	// // // ACCESSORS  // // //
	
	public final TextRun layout(String text)
	{
		// The file is read on the first layout, and image acts as the loaded flag, so a failed
		// read is tried again on the next call.
		if (image == null)
		{
			InputStream progStream = null;
			try
			{
				//do read font file
				progStream = getClass().getResourceAsStream(resourcePath);
				if (progStream == null)
					return null;
				DataInputStream fontFile = new DataInputStream(progStream);
				caseSensitive = fontFile.readBoolean();
				charset = fontFile.readUTF();
				// This is -1 when the charset has no space.
				spaceIndex = charset.indexOf(' ');
				int N = charset.length();
				advances = new byte[N];
				offsets = new short[N];
				short offset = 0;
				for (int i = 0; i < N; i++)
				{
					advances[i] = fontFile.readByte();
					offsets[i] = offset;
					// Offsets are running sums of the advances: advances 5, 3, 4 give offsets 0,
					// 5, 8 into the glyph strip.
					offset = (short)(offset + advances[i]); //widths are never greater than a byte
				}
				// The image is read from the same stream, straight after the advance table.
				image = Image.createImage(progStream);
				height = image.getHeight();
				// The path is dropped once loading succeeds, since only the read needs it.
				resourcePath = null;
			}
			catch(IOException ioex)
			{
				return null; // failed to read font file
			}
			finally
			{
				if (progStream != null)
				{
					try
					{
						progStream.close();
					}
					catch (IOException ioex)
					{
					}
				}
			}
		}
		// setup glyph ids
		if (!caseSensitive)
		{
			// Case-insensitive fonts match on lowercased text, so lookups use the lowercase
			// letters of the charset.
			text = text.toLowerCase();
		}
		char ch;
		int N = text.length();
		int[] glyphs = new int[N];
		for (int i = N - 1; i >= 0; i--)
		{
			// A newline maps to -2, and a character missing from the charset gets -1 from indexOf.
			glyphs[i] = (ch = text.charAt(i)) != '\n' ? charset.indexOf(ch) : -2;
		}
		return new TextRun(image, glyphs, offsets, advances, height, spaceIndex, 1);
	}
	
	
	/**
	 * Obtains font from the specified resource file path. If the source file
	 * cannot be located, layout returns null.
	 * @param genericFontResource the resource path
	 */
	public static BitmapFont forResource(String genericFontResource)
	{
		BitmapFont font = (BitmapFont)cache.get(genericFontResource);
		if (font == null)
		{
			cache.put(genericFontResource, font = new BitmapFont(genericFontResource));
		}
		return font;
	}
	
	
	/**
	 * Removes specified entry from the cache
	 */
	public static void evict(String genericFontResource)
	{
		cache.remove(genericFontResource);
	}
}
