/*
 * Extends the base calendar view and registers it against a managed type without adding methods of
 * its own. The method table is empty, so behaviour comes from the base view. Each of the three
 * constructors mirrors a standard Android view constructor and calls the matching super
 * constructor first. It then activates the managed type with a string that names the argument
 * types.
 */
package md59a246649949a3fdf55acc41ec72688ae;

public class RadExtendedCalendarView
	extends com.telerik.widget.calendar.RadCalendarView
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// An empty table means no Java methods are routed to native handlers.
		__md_methods = 
			"";
		mono.android.Runtime.register ("Telerik.XamarinForms.InputRenderer.Android.RadExtendedCalendarView, Telerik.XamarinForms.Input", RadExtendedCalendarView.class, __md_methods);
	}

	public RadExtendedCalendarView (android.content.Context context)
	{
		super (context);
		if (getClass () == RadExtendedCalendarView.class) {
			// The second argument lists parameter types by managed name and assembly,
			// colon-separated. Its order must match the object array.
			mono.android.TypeManager.Activate ("Telerik.XamarinForms.InputRenderer.Android.RadExtendedCalendarView, Telerik.XamarinForms.Input", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] {context});
		}
	}

	/**
	 * The three-argument form adds a default style attribute, which is boxed to an Integer when
	 * placed in the argument array.
	 */
	public RadExtendedCalendarView (android.content.Context context, android.util.AttributeSet attrs, int defStyleAttr)
	{
		super (context, attrs, defStyleAttr);
		if (getClass () == RadExtendedCalendarView.class) {
			mono.android.TypeManager.Activate ("Telerik.XamarinForms.InputRenderer.Android.RadExtendedCalendarView, Telerik.XamarinForms.Input", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] {context, attrs, defStyleAttr});
		}
	}

	/**
	 * The Android layout inflater calls this two-argument form for views declared in XML.
	 */
	public RadExtendedCalendarView (android.content.Context context, android.util.AttributeSet attrs)
	{
		super (context, attrs);
		if (getClass () == RadExtendedCalendarView.class) {
			mono.android.TypeManager.Activate ("Telerik.XamarinForms.InputRenderer.Android.RadExtendedCalendarView, Telerik.XamarinForms.Input", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] {context, attrs});
		}
	}

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, so a view that never receives a reference allocates
	 * nothing.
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
