/*
 * Checks whether a vendor and product id pair appears in a fixed table of four pairs.
 */
package rego.printlib.printdeviceorganizer.interacion;

public final class SupportedDevices
{
  private static int[][] vendorProductIds = { { 1659, 8963 }, { 4070, 33054 }, { 1155, 22304 }, { 26728, 1280 } };

  private static String[] modelNames = { "MPT-II", "MPT-III", "RG-E48", "E48", "RG-E80", "E80", "RG-E112", "E112", "RG-POS88V", "POS88V", "EPT-561" };

  public static boolean isSupported(int vendorId, int productId) {
    // The loop runs a fixed count of 4, which has to change along with vendorProductIds.
    for (int idsIter = 0; idsIter < 4; idsIter++) {
      if ((vendorProductIds[idsIter][0] == vendorId) && (vendorProductIds[idsIter][1] == productId)) {
        return true;
      }
    }
    return false;
  }
}
