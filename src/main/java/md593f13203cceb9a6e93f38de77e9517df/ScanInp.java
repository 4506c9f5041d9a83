/*
 * Implements the scanner's OnScanListener by forwarding each barcode callback, as text or as raw
 * bytes, to native methods. Their bodies are bound through the method table that the static
 * initializer registers. The constructor activates the paired managed type, and the reference list
 * keeps Java objects reachable while this listener holds them.
 */
package md593f13203cceb9a6e93f38de77e9517df;

public class ScanInp
	extends java.lang.Object
	implements
		com.scandecode.inf.ScanInterface.OnScanListener,
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry pairs a native method name and JNI signature with a handler and its invoker
		// type, and entries are separated by newlines.
		__md_methods = 
			"n_getBarcode:(Ljava/lang/String;)V:GetGetBarcode_Ljava_lang_String_Handler:Com.Scandecode.Inf.IScanInterfaceOnScanListenerInvoker, KT50Scan\n" +
			"n_getBarcodeByte:([B)V:GetGetBarcodeByte_arrayBHandler:Com.Scandecode.Inf.IScanInterfaceOnScanListenerInvoker, KT50Scan\n" +
			"";
		mono.android.Runtime.register ("HealthCareWaste.Views.ScanWasteCollectionService.ScanInp, HealthCareWaste.Android", ScanInp.class, __md_methods);
	}


	public ScanInp ()
	{
		super ();
		// Activation runs for an exact ScanInp instance, not for a subclass.
		if (getClass () == ScanInp.class) {
			mono.android.TypeManager.Activate ("HealthCareWaste.Views.ScanWasteCollectionService.ScanInp, HealthCareWaste.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void getBarcode (java.lang.String barcode)
	{
		n_getBarcode (barcode);
	}

	private native void n_getBarcode (java.lang.String barcode);


	public void getBarcodeByte (byte[] barcodeBytes)
	{
		n_getBarcodeByte (barcodeBytes);
	}

	private native void n_getBarcodeByte (byte[] barcodeBytes);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on first use, so a peer that never receives a reference allocates
		// nothing.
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
