/*
 * Loads resources from the MIDlet's classpath into byte arrays and images, caching both by path.
 * It also plays a bundled MIDI resource through one shared Player. loadImage builds on loadBytes,
 * so an image's bytes stay in dataCache even when the image itself is not cached.
 */
package unnamed;

import com.prinofen.ui.PrinofenMIDlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 内容资源加载类。
 *
 *
 */
public final class ResourceLoader {

	public static Player player;
	
    /**
     * 已加载的字节资源缓存。
     */
	public static Hashtable dataCache = new Hashtable();
	
    /**
     * 已加载的图片缓存。
     */
	private static Hashtable imageCache = new Hashtable();
	
	/**
	 * 加载一个字节数组资源。
	 * @param path 资源路径。
	 * @return 资源的全部字节。
	 * @throws IOException
	 */
	public static byte[] loadBytes(String path) throws IOException {
		// Lookups use the exact path string, and a hit returns the cached array itself.
		if (dataCache.get(path) != null) {
			return (byte[]) dataCache.get(path);
		}

		InputStream is = PrinofenMIDlet.instance.getClass().getResourceAsStream(path);
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		byte[] buffer = new byte[256];

		int count;
		while (true) {
			// A read returning 0 matches neither branch and simply loops. Only end of stream (-1)
			// closes the stream, caches the bytes and returns them.
			if ((count = is.read(buffer)) > 0) {
				output.write(buffer, 0, count);
				continue;
			}
			if (count < 0) {
				is.close();
				byte[] data = output.toByteArray();
				dataCache.put(path, data);
				return data;
			}
		}
	}
	
	/**
	 * 加载一个图片资源。
	 * @param path 图片资源的相对或绝对路径。
	 * @param bCache  是否加入缓存。
	 * @return 加载后的图片对象引用。
	 * @throws IOException
	 */
	public static Image loadImage(String path, boolean bCache) throws IOException {
		if (imageCache.get(path) != null) {
			return (Image) imageCache.get(path);
		}
		
		byte[] imageData = ResourceLoader.loadBytes(path);
		Image image = Image.createImage(imageData, 0, imageData.length);
		if (image != null && bCache) {
			imageCache.put(path, image);
		}
		return image;
	}
	
	  /**
     * 播放 /1.mid 音乐资源。
     */
    public static void playMusic() {
		try {
			// Any earlier player is closed first so only one plays. If loading or starting fails,
			// the exception is swallowed after the player is closed.
			if(player!=null)
				player.close();
			byte [] data = ResourceLoader.loadBytes("/1.mid");
			player = Manager.createPlayer(
                  new ByteArrayInputStream(data),
                  "audio/midi");
			player.start();
		}
		catch(Exception e) {
			if(player!=null)
				player.close();
		}
    }
}
