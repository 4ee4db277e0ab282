/*
 * Creates a service instance from its interface by naming convention, so callers depend only on
 * the I-prefixed interface.
 */
package vn.fennetra.wservice;

import android.content.Context;

import vn.fennetra.utils.Utils;

/*
 * Factory use for creating service by IService definition.  
 */

public class ServiceFactory {
	
	public static <T extends IBaseService> T getService(Context context, Class<T> serviceClass)
    {
        T bo = null;
        // Any failure, including a non-interface argument, a missing class or a failed cast, is
        // printed and yields null.
        try {
        	if(!serviceClass.isInterface())
        		throw new Exception("Invalid argument. serviceClass must be an interface");
        	
            String fullName = serviceClass.getName();
            String className = Utils.getClassNameFromFullName(fullName);
            String impClassName = className.replaceFirst("I", "");

            String fullImpClassName = fullName.replace("." + className, "." + impClassName);
            
            // Class in relation with interface name
            Class<?> impClazz = Class.forName(fullImpClassName);
            // newInstance needs a public no-argument constructor; the instance must extend
            // BaseService or the cast below throws.
            Object instance = impClazz.newInstance();
            ((BaseService)instance).setContext(context);
            
            if(instance != null){
            	bo = serviceClass.cast(instance);
            }
            
        } catch (Exception e) {
        	
            e.printStackTrace();
        }
        return bo;
    }

}
