package jalrarix.sdk4.base;

// the service calls back through this with one of Core's CALLBACK_* codes and its data
interface ICallbackListener {
    int emvCallback(int code, in byte[] data);
}
