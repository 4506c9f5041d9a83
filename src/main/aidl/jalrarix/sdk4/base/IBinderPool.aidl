package jalrarix.sdk4.base;

// the base service's pool: hands out the binder of the service asked for by code
interface IBinderPool {
    IBinder queryBinder(int binderCode);
}
