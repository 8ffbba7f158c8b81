/*
 * Inter-module calls by name: register reads a class's @IscService name and its @IscMethod static
 * methods (Java static or Kotlin @JvmStatic); service(name).method(name).call(args) invokes one, so
 * modules call each other without compile-time links. Unknown names throw IscException.
 */
package com.tds.common.isc;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Commands of the form service(name).method(name).call(args) look names up here. Both lookups
 * throw IscException rather than returning null, so a caller needs one catch for a missing module,
 * a missing method or a failed call.
 */
public final class IscServiceManager {
    private static final Map<String, Map<String, Method>> SERVICES = new ConcurrentHashMap<>();

    private IscServiceManager() {
    }

    public static void register(Class<?> serviceClass) {
        IscService service = serviceClass.getAnnotation(IscService.class);
        if (service == null) {
            throw new IllegalArgumentException(serviceClass.getName() + " has no @IscService");
        }
        Map<String, Method> methods = new HashMap<>();
        for (Method method : serviceClass.getDeclaredMethods()) {
            IscMethod iscMethod = method.getAnnotation(IscMethod.class);
            if (iscMethod != null && Modifier.isStatic(method.getModifiers())) {
                // Lets private static methods be invoked as well.
                method.setAccessible(true);
                methods.put(iscMethod.value(), method);
            }
        }
        SERVICES.put(service.value(), methods);
    }

    public static boolean hasService(String name) {
        return SERVICES.containsKey(name);
    }

    /**
     * The returned Service keeps the method map found at this moment, so a later register under
     * the same name does not change it.
     */
    public static Service service(String name) throws IscException {
        Map<String, Method> methods = SERVICES.get(name);
        if (methods == null) {
            throw new IscException("service not registered: " + name);
        }
        return new Service(name, methods);
    }

    public static final class Service {
        private final String name;
        private final Map<String, Method> methods;

        private Service(String name, Map<String, Method> methods) {
            this.name = name;
            this.methods = methods;
        }

        public Call method(String methodName) throws IscException {
            Method method = methods.get(methodName);
            if (method == null) {
                throw new IscException("method not found: " + name + "." + methodName);
            }
            return new Call(method);
        }
    }

    public static final class Call {
        private final Method method;

        private Call(Method method) {
            this.method = method;
        }

        /**
         * The receiver is null because only static methods are registered. The args must match the
         * method's parameters in count and type; for example, XDGSDK passes one Activity to
         * "init". An exception thrown by the method itself arrives as the cause, unwrapped from
         * InvocationTargetException.
         */
        public Object call(Object... args) throws IscException {
            try {
                return method.invoke(null, args);
            } catch (InvocationTargetException e) {
                throw new IscException(method.getName() + " failed: " + e.getCause(), e.getCause());
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IscException(method.getName() + " failed: " + e.getMessage(), e);
            }
        }
    }
}
