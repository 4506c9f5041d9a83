/*
 * Reaches the platform's hidden android.os.ServiceManager class through reflection and exposes its
 * getService lookup by name. The class is resolved once, and each failure along the way is logged
 * and turned into a null result instead of an exception.
 */
package jalrarix.sdk4.libbasebinder;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * ServiceManager Proxy
 * ServiceManager - BaseServiceManager
 * ServiceManager Native，cannot be invoked from outside
 * BaseServiceManager Java，can be invoked from outside, using java reflection to call ServiceManager
 *
 */

public class BaseServiceManager {

    private static final String TAG = "BaseServiceManager";

    private static class BaseServiceManagerHolder{

        /**
         * Holder-class initialization runs only on the first getInstance call, so the class lookup
         * happens once; INSTANCE stays null if the class is absent.
         */
        private static final Class INSTANCE = getInstance();

        private static Class getInstance(){
            Class cls = null;
            try{
                cls = Class.forName("android.os.ServiceManager");
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
                Log.e(TAG,"android.os.ServiceManager is not found");
                Log.e(TAG,"initialize BaseServiceManager failed");
                return null;
            }
            return cls;

        }

    }



    public static final Class getInstance(){
        return BaseServiceManagerHolder.INSTANCE;
    }


    public  static IBinder getService(String serviceName){
        IBinder service = null;
        try {
            Method method = getInstance().getMethod("getService",String.class);
            // The receiver passed to invoke is ignored here because ServiceManager.getService is a
            // static method.
            service = (IBinder) method.invoke(getInstance(),serviceName);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch(NullPointerException e){
            e.printStackTrace();
        }

        return service;
    }


}
