/*
 * Implements ScanInterface by forwarding every interface call to a native method bound through the
 * registered method table. Since each Java method only delegates, this class enforces no order
 * among the calls, such as initialising the service before starting a scan. The constructor
 * activates the paired managed type, and the reference list holds Java objects so they stay
 * reachable from this peer.
 */
package md593f13203cceb9a6e93f38de77e9517df;

public class ScanIntf
	extends java.lang.Object
	implements
		com.scandecode.inf.ScanInterface,
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// There are five entries, one per interface method, each mapping a native name and JNI
		// signature to its handler.
		__md_methods = 
			"n_getBarCode:(Lcom/scandecode/inf/ScanInterface$OnScanListener;)V:GetGetBarCode_Lcom_scandecode_inf_ScanInterface_OnScanListener_Handler:Com.Scandecode.Inf.IScanInterfaceInvoker, KT50Scan\n" +
			"n_initService:(Ljava/lang/String;)V:GetInitService_Ljava_lang_String_Handler:Com.Scandecode.Inf.IScanInterfaceInvoker, KT50Scan\n" +
			"n_onDestroy:()V:GetOnDestroyHandler:Com.Scandecode.Inf.IScanInterfaceInvoker, KT50Scan\n" +
			"n_starScan:()V:GetStarScanHandler:Com.Scandecode.Inf.IScanInterfaceInvoker, KT50Scan\n" +
			"n_stopScan:()V:GetStopScanHandler:Com.Scandecode.Inf.IScanInterfaceInvoker, KT50Scan\n" +
			"";
		mono.android.Runtime.register ("HealthCareWaste.Views.ScanWasteCollectionService.ScanIntf, HealthCareWaste.Android", ScanIntf.class, __md_methods);
	}


	public ScanIntf ()
	{
		super ();
		if (getClass () == ScanIntf.class) {
			mono.android.TypeManager.Activate ("HealthCareWaste.Views.ScanWasteCollectionService.ScanIntf, HealthCareWaste.Android", "", this, new java.lang.Object[] {  });
		}
	}


	public void getBarCode (com.scandecode.inf.ScanInterface.OnScanListener listener)
	{
		// The listener is passed on unchanged, with no null check on the Java side.
		n_getBarCode (listener);
	}

	private native void n_getBarCode (com.scandecode.inf.ScanInterface.OnScanListener listener);


	public void initService (java.lang.String value)
	{
		n_initService (value);
	}

	private native void n_initService (java.lang.String value);


	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();


	/**
	 * This name must stay in step with its n_starScan entry in the method table.
	 */
	public void starScan ()
	{
		n_starScan ();
	}

	private native void n_starScan ();


	public void stopScan ()
	{
		n_stopScan ();
	}

	private native void n_stopScan ();

	private java.util.ArrayList refList;
	/**
	 * Adding the same object twice stores it twice, and clearing empties the list but keeps it
	 * allocated.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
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
