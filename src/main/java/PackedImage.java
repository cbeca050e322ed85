/*
 * Loads a paletted image resource and draws it through the Nokia DirectGraphics extension. Packed
 * images with at most 16 colours keep two 4-bit palette indices per byte. drawImage clips these to
 * a 128 by 128 area, and drawPixels then expands the visible part into a shared static buffer of
 * 16-bit colours. Other images are expanded once at load into shortPixels and drawn directly. The
 * static directGraphics field must be set before anything is drawn.
 */
import com.nokia.mid.ui.DirectGraphics;

import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

public class PackedImage {
	PackedImage(String name, boolean isPacked, int repeatCount) {
		this.load(name, isPacked, repeatCount);
	}
	
	/* image data */
	short[] palette = null;
	byte[] pixels = null;
	int width;
	int height;
	boolean hasTransparency;
	
	short[] shortPixels;
	
	/* graphics */
	public static DirectGraphics directGraphics = null;
	
	/* load and prepare */
	@SuppressWarnings("unused")
	private final void load(String fileName, boolean isPacked, int repeatCount) {
		try {
			System.gc();
			
			InputStream input = null;
			int i, code, x, y, a, b;
			
			byte[] buffer_p;
			short[] palette_p;
			
			/* 
			 * load packed images and palette:
			 * 
			 * uint16  data size
			 * uint16  picture width
			 * uint16  picture height
			 * uint16  palette size
			 * uint16* palette colors
			 * uint8*  picture data 
			 * 
			 */
			
			input = fileName.getClass().getResourceAsStream(fileName);
			
			// Header words are little-endian, low byte first. In the packed layout the first word
			// is the pixel data's byte count, and only the low 13 bits of the palette count are
			// used.
			if (isPacked == true) {
				i = input.read();
				i += (input.read()<<8);
				width = input.read();
				width += (input.read()<<8);
				height = input.read();
				height += (input.read()<<8);
				a = input.read();
				a += (input.read()<<8);
				a = a&8191;
				
				palette_p = new short[a];
				for (x=0;x<a;x++) {
					code = input.read();
					code += (input.read()<<8);
					palette_p[x] = (short)code;
				}
				
				buffer_p = new byte[i];
				new DataInputStream(input).readFully(buffer_p);
			}
			else {
				width = input.read();
				width += (input.read()<<8);
				height = input.read();
				height += (input.read()<<8);
				a = input.read();
				a += (input.read()<<8);
				
				// Unpacked data holds one byte per pixel, so its size is width times height.
				i = width*height;
				
				palette_p = new short[a];
				for (x=0;x<a;x++) {
					code = input.read();
					code += (input.read()<<8);
					palette_p[x] = (short)code;
				}
				
				buffer_p = new byte[i];
				new DataInputStream(input).readFully(buffer_p);
			}
			
			input.close();
			input = null;
			
			System.gc();
			
			/* unpack image */
			if (isPacked && a <= 16) {
				this.palette = palette_p;
				this.pixels = buffer_p;
				
				/* odd size optimization */
				try {
					int offs1, offs2;
					
					offs1 = offs2 = 0;
					// x is bytes per realigned row, so width 5 gives 3. Even widths are already
					// byte-aligned and stay as loaded.
					x = (width-1)/2+1;
					
					if (width%2 == 1) {
						this.pixels = new byte[x*height];
					
						for (y=0;y<height;y++) {
							if (y%2 == 0) {
								for (b=0;b<x;b++) {
									this.pixels[offs1+b] = buffer_p[offs2+b];
								}
								// Row 0 of width 5 uses bytes 0 and 1 and the high nibble of byte
								// 2, so the next row starts mid-byte and offs2 advances by width/2
								// = 2.
								offs2 += width/2;
							}
							else {
								for (b=0;b<x;b++) {
									// The bound checks stop the last odd row from reading past the
									// packed data, but its last pixel is still taken from the last byte.
									if (offs2+b < i) this.pixels[offs1+b] = (byte)((((buffer_p[offs2+b+0]&15)<<4) + (offs2+b+1 < i ? (buffer_p[offs2+b+1]>>4)&15 : 0)  ));
								}
								// An odd row starts at a low nibble and joins each low nibble with
								// the next byte's high nibble, consuming width/2+1 = 3 bytes, so
								// the next row starts on a byte boundary again.
								offs2 += width/2+1;
							}
							offs1 += x;
						}
					}
				}
				catch (Exception e) {
				}
			}
			else {
				/* default unpacking */
				shortPixels = new short[i];
				// Masking with 255 turns signed bytes into palette indices 0 to 255.
				for (x=0;x<i;x++) shortPixels[x] = palette_p[buffer_p[x]&255];
			}
			
			/* check whether any palette color has zero alpha */
			hasTransparency = false;
			
			for (x=0;x<a;x++) {
				// 61440 keeps the top four bits, the alpha of a 4444 ARGB colour, which selects
				// the drawing format later.
				if ((palette_p[x]&61440) == 0) {
					hasTransparency = true;
					break;
				}
			}
			
			/* repeat image data horizontally */
			if (repeatCount > 0) {
				int offsetSource, offsetDestination, widthSource, widthDestination;
				byte[] pixelsSave;
				
				offsetSource = offsetDestination = 0;
				widthSource = (width-1)/2+1;
				// The row is repeated repeatCount times, so width 5 with repeatCount 2 needs 10
				// pixels, 5 bytes.
				widthDestination = (width*repeatCount-1)/2+1;
				pixelsSave = pixels;
				
				pixels = new byte[widthDestination*height];
				
				for (y=0;y<height;y++) {
					code = 0;
					
					for (b=0;b<repeatCount;b++) {
						for (x=0;x<width;x++) {
							try {
								// Even source columns come from the high nibble and odd ones from
								// the low nibble. code counts destination pixels along the row,
								// and its parity picks which nibble is cleared and then set.
								a = (byte)((x%2 == 0) ? (((int)pixelsSave[offsetSource+x/2]>>4)&15) : (((int)pixelsSave[offsetSource+x/2])&15));
								if (code%2 == 0) {
									pixels[offsetDestination+(code/2)] &= 15; 
									pixels[offsetDestination+(code/2)] |= (byte)(((a<<4)&255));
								}
								else {
									pixels[offsetDestination+(code/2)] &= 240;
									pixels[offsetDestination+(code/2)] |= (byte)(a&15);
								}
							}
							catch (Exception e) {
							}
							code++;
						}
					}
					
					offsetSource += widthSource;
					offsetDestination += widthDestination;
				}
				
				pixelsSave = null;
				// Width is updated last, so drawPixels computes its row stride from the repeated
				// width.
				width *= repeatCount;
			}
			
			palette_p = null;
			buffer_p = null;
			
			System.gc();
		}
		catch (Exception e) {
		}
	}
	
	/* draw bitmap */	
	final void drawImage(Graphics g, int x, int y, int srcx, int srcy, int w, int h, int anchor, int colorInversion) {
		int dx, dy;
		
		dx = x;
		// The bits match the MIDP Graphics anchors HCENTER 1, RIGHT 8, VCENTER 2 and BOTTOM 32,
		// and any other anchor keeps the top-left corner.
		if ((anchor&1) != 0) dx -= w/2;
		else if ((anchor&8) != 0) dx -= w;
		
		dy = y;
		if ((anchor&2) != 0) dy -= h/2;
		else if ((anchor&32) != 0) dy -= h;
		
		if (dx >= 128) return;
		if (dx+w <= 0) return;
		if (dy >= 128) return;
		if (dy+h <= 0) return;
		
		// With dx -3 and w 10, the source moves 3 pixels right, w becomes 7 and dx becomes 0.
		if (dx < 0) {
			srcx -= dx;
			w += dx;
			dx = 0;
		}
		if (dx+w > 128) {
			w = 128 - dx;
		}
		if (dy < 0) {
			srcy -= dy;
			h += dy;
			dy = 0;
		}
		if (dy+h > 128) {
			h = 128 - dy;
		}
		
		if (this.palette != null) this.drawPixels(dx, dy, srcx, srcy, w, h, 0);
		else this.directGraphics.drawPixels(this.shortPixels, this.hasTransparency, srcx+srcy*this.width, this.width, dx, dy, w, h, 0, this.hasTransparency ? DirectGraphics.TYPE_USHORT_4444_ARGB : DirectGraphics.TYPE_USHORT_444_RGB);
	}
	
	static short[] buffer = null;
	static int bufferSize = 0;
	
	private final void drawPixels(int dx, int dy, int srcx, int srcy, int w, int h, int colorinversion) {
		/* check whether the first and the last column fall on odd pixels */
		boolean out, in;
		
		// out is true when the first column is a low nibble and in when the column after the last
		// is. width counts the bytes from srcx/2 up to (srcx+w)/2. For srcx 3 and w 4 that is 2
		// bytes, plus one nibble at each end.
		out = srcx%2 == 1;
		in = (srcx+w)%2 == 1;
		int width = (srcx+w)/2-srcx/2;
		
		// The buffer only grows, and every image shares it.
		if (bufferSize < h*w) {
			bufferSize = h*w;
			buffer = new short[bufferSize*2];
		}
	
		short c;
		int y, x, offs1, offs2, lineSize;
		
		offs1 = 0;
		lineSize = (this.width-1)/2+1;
		offs2 = srcy*lineSize + srcx/2;
		
		try {
			for (y=0;y<h;y++) {
				if (out == true) {
					buffer[offs1++] = this.palette[(int)this.pixels[offs2 + 0]&15];
				}
				
				for (x = (out == true ? 1 : 0);x<width;x++) {
					c = (short)this.pixels[offs2 + x];
					buffer[offs1++] = this.palette[(short)((c>>4)&15)];
					buffer[offs1++] = this.palette[(short)((c)&15)];
				}
				
				if (in == true) {
					buffer[offs1++] = this.palette[(this.pixels[offs2 + x]>>4)&15];
				}
				
				offs2 += lineSize;
			}
		}
		catch (Exception e) {
		}
		
		// Rows sit back to back in the buffer, so the scan length is w.
		this.directGraphics.drawPixels(buffer, this.hasTransparency, 0, w, dx, dy, w, h, colorinversion, this.hasTransparency ? DirectGraphics.TYPE_USHORT_4444_ARGB : DirectGraphics.TYPE_USHORT_444_RGB);
	}
}
