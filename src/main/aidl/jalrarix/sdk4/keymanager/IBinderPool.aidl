package jalrarix.sdk4.keymanager;

// the key manager's pool: hands out the binder of the service asked for by code
interface IBinderPool {
    IBinder queryBinder(int binderCode);
}
