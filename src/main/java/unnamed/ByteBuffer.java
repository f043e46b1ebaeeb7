/*
 * Growable byte array with a read cursor. writeBytes appends at length and enlarges the array in
 * steps of INITIAL_CAPACITY, while readByte reads at position and advances it. seek moves the
 * cursor, and seeking to zero also discards the contents and resets length.
 */
package unnamed;

public final class ByteBuffer {
   public static int INITIAL_CAPACITY = 256;
   public int position = 0;
   public int length = 0;
   public byte[] data;

   public ByteBuffer() {
      this.data = new byte[INITIAL_CAPACITY];
   }

   public final void setOffset(int position, int offset) {
      this.position = position + offset;
   }

   public final byte readByte() {
      byte ret = this.data[this.position];
      ++this.position;
      return ret;
   }

   public final void writeBytes(byte[] data) {
      this.length += data.length;
      int capacity;
      if (this.length > this.data.length) {
         // Growth goes from the current size in whole steps. For example, with a 256-byte array
         // and a new length of 600, capacity goes 256, 512, 768.
         for(capacity = this.data.length; capacity < this.length; capacity += INITIAL_CAPACITY) {
         }

         byte[] grown = new byte[capacity];
         System.arraycopy(this.data, 0, grown, 0, this.data.length);
         this.data = grown;
      }

      // The destination offset is the end before this call, because length was already raised
      // above.
      System.arraycopy(data, 0, this.data, this.length - data.length, data.length);
   }

   public final void seek(int position) {
      this.position = position;
      if (position == 0) {
         this.data = new byte[INITIAL_CAPACITY];
         this.length = 0;
      }

   }
}
