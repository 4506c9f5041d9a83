// Stand-in for the Mono.Android runtime (a host, not rebuilt): the interface that every Java peer
// of a managed object implements, so that the runtime's garbage collector can hold references.
package mono.android;

public interface IGCUserPeer {
    void monodroidAddReference(Object obj);

    void monodroidClearReferences();
}
