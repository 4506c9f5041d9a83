/*
 * Receives scanner callbacks as an OnScanListener and forwards each barcode, as a string or as raw
 * bytes, to native methods. Those methods are bound under the page's nested ScanListener managed
 * type. It has the same shape as ScanInp but is registered under a different managed type name.
 */
package md593f13203cceb9a6e93f38de77e9517df;

public class ScanWasteCollectionPage_ScanListener
	extends java.lang.Object
	implements
		com.scandecode.inf.ScanInterface.OnScanListener,
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_getBarcode:(Ljava/lang/String;)V:GetGetBarcode_Ljava_lang_String_Handler:Com.Scandecode.Inf.IScanInterfaceOnScanListenerInvoker, KT50Scan\n" +
			"n_getBarcodeByte:([B)V:GetGetBarcodeByte_arrayBHandler:Com.Scandecode.Inf.IScanInterfaceOnScanListenerInvoker, KT50Scan\n" +
			"";
		// The plus sign in the registered name is the .NET marker for a nested type, matching the
		// underscore in this class name.
		mono.android.Runtime.register ("HealthCareWaste.Views.ScanWasteCollectionService.ScanWasteCollectionPage+ScanListener, HealthCareWaste.Android", ScanWasteCollectionPage_ScanListener.class, __md_methods);
	}


	public ScanWasteCollectionPage_ScanListener ()
	{
		super ();
		if (getClass () == ScanWasteCollectionPage_ScanListener.class) {
			mono.android.TypeManager.Activate ("HealthCareWaste.Views.ScanWasteCollectionService.ScanWasteCollectionPage+ScanListener, HealthCareWaste.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void getBarcode (java.lang.String barcode)
	{
		n_getBarcode (barcode);
	}

	private native void n_getBarcode (java.lang.String barcode);


	/**
	 * The array reference is passed on as is, with no copy made in Java.
	 */
	public void getBarcodeByte (byte[] barcodeBytes)
	{
		n_getBarcodeByte (barcodeBytes);
	}

	private native void n_getBarcodeByte (byte[] barcodeBytes);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a listener that never receives a reference
		// allocates nothing.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
