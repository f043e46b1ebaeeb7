/*
 * Loads a PNG sheet of equal-size cells plus an optional ".s" file listing frames, then draws one
 * frame at a time by clipping to its cell. Each frame code's high byte is a cell index, read row
 * by row across columns, and per-frame offsets shift the drawing anchor. nextFrame steps
 * frameIndex in a loop over the frames.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	public Image image;
	public short frameWidth;
	public short frameHeight;
	public int columns;
	public short[] frameCodes;
	public byte[] offsetX;
	public byte[] offsetY;
	public int frameIndex;

	public SpriteSheet(String name) throws IOException {
		this.image = ResourceLoader.loadImage("/" + name + ".png", true);
		byte[] bytes = null;
		try {
			bytes = ResourceLoader.loadBytes("/" + name + ".s");
		} catch (Exception e) {
		}
		// A missing or unreadable ".s" file leaves bytes null and takes the whole-image branch.
		if (bytes != null) {
			DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bytes));
			dataInputStream.skip(1L);
			int frameCount = (dataInputStream.readByte() & 0xFF);
			this.frameCodes = new short[frameCount];
			this.offsetX = new byte[frameCount];
			this.offsetY = new byte[frameCount];
			this.frameWidth = (short) (dataInputStream.readByte() & 0xFF);
			this.frameHeight = (short) (dataInputStream.readByte() & 0xFF);
			for (int i = 0; i < frameCount; i++) {
				// A header-only file of 4 bytes maps frame i to cell i, e.g. frame 3 gets code
				// 0x300.
				if (bytes.length > 4) {
					this.frameCodes[i] = dataInputStream.readShort();
					this.offsetX[i] = dataInputStream.readByte();
					this.offsetY[i] = dataInputStream.readByte();
				} else {
					this.frameCodes[i] = (short) (i << 8);
				}
			}
		} else {
			// One frame with code 0 and zero offsets, the frame being the whole image, so columns
			// becomes 1.
			this.frameCodes = new short[1];
			this.offsetX = new byte[1];
			this.offsetY = new byte[1];
			this.frameWidth = (short) this.image.getWidth();
			this.frameHeight = (short) this.image.getHeight();
		}
		// For example, a 64-pixel-wide sheet of 16-pixel frames has 4 columns.
		this.columns = (byte) (this.image.getWidth() / this.frameWidth);
	}

	// draws one frame; the high byte of the frame code is the cell index in the sheet
	public final void draw(Graphics graphics, int frame, int x, int y) {
		int code = (byte) (this.frameCodes[frame] >> 8);
		x -= (this.offsetX[frame] & 0xff);
		y -= (this.offsetY[frame] & 0xff);

	    // Cell 5 with 4 columns is row 1, column 1.
	    int row = code / this.columns;
	    int col = code % this.columns;
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		graphics.clipRect(x, y, this.frameWidth, this.frameHeight);
		// The image is shifted so the chosen cell lands at x, y inside the clip, which is then
		// restored.
		graphics.drawImage(this.image, x - this.frameWidth * col, y - this.frameHeight * row, Graphics.LEFT | Graphics.TOP);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	public final void nextFrame() {
		this.frameIndex = this.frameIndex == this.frameCodes.length - 1 ? 0 : this.frameIndex + 1;
	}

}
