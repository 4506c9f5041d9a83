/*
 * Encrypts and decrypts one 8-byte block into another, treating it as four 16-bit little-endian
 * words that pass through 16 rounds of add, bit-mix and rotate steps keyed by a 64-entry table.
 * encrypt and decrypt share the static keyTable, which the constructor fills, so a BlockCipher16
 * must be constructed before either method runs. decrypt applies the inverse of each encrypt step
 * in reverse order.
 */
package rego.printlib.printdeviceorganizer.devices;

public final class BlockCipher16
{
  /**
   * Static, so every instance shares one table, and each constructor call refills it with the same
   * values.
   */
  private static int[] keyTable;

  public byte[] block;

  BlockCipher16()
  {
    this.keyTable = new int[64];
    initKeyTable();
    this.block = new byte[8];
  }

  /**
   * Returns num rotated left within 16 bits but leaves the carried-out bits above bit 15, so
   * callers mask with 0xFFFF: rotateLeft16(0x8001, 1) gives 0x10003, which masks to 0x0003.
   */
  private static int rotateLeft16(int num, int bits)
  { return (0xFFFF & num) << bits | (0xFFFF & num) >> 16 - bits; }

  private static void initKeyTable() {
    for (int i = 0; i < 63; i++) {
      keyTable[i] = 31354;
    }
    keyTable[63] = 57978;
  }

  /**
   * Inverse of rotateLeft16 under the same masking: rotateRight16(0x0003, 1) gives 0x18001, which
   * masks back to 0x8001.
   */
  private static int rotateRight16(int num, int bits) {
    return (0xFFFF & num) >> bits | (0xFFFF & num) << 16 - bits;
  }

  final void encrypt(byte[] in, byte[] out)
  {
    // Bytes are read little-endian, so in[0]=0x34 and in[1]=0x12 make block0 0x1234; both arrays
    // must hold at least 8 bytes.
    int block0 = (in[1] & 0xFF) << 8 | in[0] & 0xFF;
    int block1 = (in[3] & 0xFF) << 8 | in[2] & 0xFF;
    int block2 = (in[5] & 0xFF) << 8 | in[4] & 0xFF;
    int block3 = (in[7] & 0xFF) << 8 | in[6] & 0xFF;

    for (int j = 0; j < 16; j++)
    {
      block0 = rotateLeft16(block0 + ((~block3 & block1) + (block2 & block3) + keyTable[(j * 4)]) & 0xFFFF, 1) & 0xFFFF;
      block1 = rotateLeft16(block1 + ((~block0 & block2) + (block3 & block0) + keyTable[(j * 4 + 1)]) & 0xFFFF, 2) & 0xFFFF;
      block2 = rotateLeft16(block2 + ((~block1 & block3) + (block0 & block1) + keyTable[(j * 4 + 2)]) & 0xFFFF, 3) & 0xFFFF;
      block3 = rotateLeft16(block3 + ((~block2 & block0) + (block1 & block2) + keyTable[(j * 4 + 3)]) & 0xFFFF, 5) & 0xFFFF;

      // Only after rounds 4 and 10 does each word also get a table entry, picked by the low 6 bits
      // of the word updated just before it.
      if ((j != 4) && (j != 10))
        continue;
      block0 = block0 + keyTable[(block3 & 0x3F)] & 0xFFFF;
      block1 = block1 + keyTable[(block0 & 0x3F)] & 0xFFFF;
      block2 = block2 + keyTable[(block1 & 0x3F)] & 0xFFFF;
      block3 = block3 + keyTable[(block2 & 0x3F)] & 0xFFFF;
    }

    out[0] = (byte)block0;
    out[1] = (byte)(block0 >> 8);
    out[2] = (byte)block1;
    out[3] = (byte)(block1 >> 8);
    out[4] = (byte)block2;
    out[5] = (byte)(block2 >> 8);
    out[6] = (byte)block3;
    out[7] = (byte)(block3 >> 8);
  }

  final void decrypt(byte[] in, byte[] out)
  {
    int block0 = (in[1] & 0xFF) << 8 | in[0] & 0xFF;
    int block1 = (in[3] & 0xFF) << 8 | in[2] & 0xFF;
    int block2 = (in[5] & 0xFF) << 8 | in[4] & 0xFF;
    int block3 = (in[7] & 0xFF) << 8 | in[6] & 0xFF;

    for (int j = 15; j >= 0; j--)
    {
      // Undoes the extra step of rounds 4 and 10 before that round's mix, in reverse word order,
      // so that each index word holds the same value it had when encrypt added that entry.
      if ((j == 4) || (j == 10))
      {
        block3 = block3 - keyTable[(block2 & 0x3F)] & 0xFFFF;
        block2 = block2 - keyTable[(block1 & 0x3F)] & 0xFFFF;
        block1 = block1 - keyTable[(block0 & 0x3F)] & 0xFFFF;
        block0 = block0 - keyTable[(block3 & 0x3F)] & 0xFFFF;
      }

      // Rotating right and then subtracting mod 2^16 undoes each round step. Words go 3, 2, 1, 0
      // so the other three still hold the values encrypt saw.
      block3 = (rotateRight16(block3, 5) & 0xFFFF) - ((~block2 & block0) + (block1 & block2) + keyTable[(j * 4 + 3)]) & 0xFFFF;
      block2 = (rotateRight16(block2, 3) & 0xFFFF) - ((~block1 & block3) + (block0 & block1) + keyTable[(j * 4 + 2)]) & 0xFFFF;
      block1 = (rotateRight16(block1, 2) & 0xFFFF) - ((~block0 & block2) + (block3 & block0) + keyTable[(j * 4 + 1)]) & 0xFFFF;
      block0 = (rotateRight16(block0, 1) & 0xFFFF) - ((~block3 & block1) + (block2 & block3) + keyTable[(j * 4)]) & 0xFFFF;
    }

    out[0] = (byte)block0;
    out[1] = (byte)(block0 >> 8);
    out[2] = (byte)block1;
    out[3] = (byte)(block1 >> 8);
    out[4] = (byte)block2;
    out[5] = (byte)(block2 >> 8);
    out[6] = (byte)block3;
    out[7] = (byte)(block3 >> 8);
  }
}
