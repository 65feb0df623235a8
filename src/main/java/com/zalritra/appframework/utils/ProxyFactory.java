package com.zalritra.appframework.utils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 动态代理工厂
 */
public class ProxyFactory {
	
	/**
	 * 动态代理封装<br> 
	 * 只接受一个拦截器类来接收拦截的方法执行信息 
	 * @param t the bean instance to be modulated
	 * @param interceptor the interceptor to target instance
	 * @return instance with interceptor wrapper
	 */
	public static <T> T createProxy(T t , Interceptor interceptor){
		// java.lang.reflect.Proxy can only implement interfaces, so t must implement at least one.
		Assert.hasSuperInterface(t,"'The target of proxy must had implements one or more interface !'");
		Class<?> clazz = t.getClass();
		InvocationHandler invocationHandler = new DynamicProxyInvocationHandler(t , interceptor);
		// Only interfaces declared directly on t's class are proxied. T must be one of them, since
		// the proxy is not an instance of t's class.
		return (T) Proxy.newProxyInstance(clazz.getClassLoader(), clazz.getInterfaces(), invocationHandler);
	}

////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////

	public static class DynamicProxyInvocationHandler implements InvocationHandler {

		private Object target;

		private Interceptor interceptor;

		public DynamicProxyInvocationHandler(Object target, Interceptor interceptor) {
			this.target = target;
			this.interceptor = interceptor;
		}

		/**
		 * Lets one handler be reused by replacing both its target and its interceptor.
		 */
		public DynamicProxyInvocationHandler setTargetWithInterceptor(Object target, Interceptor interceptor) {
			this.target = target;
			this.interceptor = interceptor;
			return this;
		}

		@Override
		public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
			Object result = null;
			try {
				this.interceptor.before(method, args);
				// Exceptions thrown by the target arrive wrapped in InvocationTargetException.
				result = method.invoke(this.target, args);
				this.interceptor.after(method, args);
			} catch (Throwable throwable) {
				this.interceptor.afterThrowing(method, args, throwable);
			} finally {
				// Runs for every call, whether the target returned or threw.
				this.interceptor.afterFinally(method, args);
			}
			return result;
		}

	}

	/**
	 * pre-intercept  interface
	 *
	 */
	public interface Interceptor {

		/**
		 * the method which will be called before target method call
		 */
		public abstract void before(Method method, Object[] args);

		/**
		 * the method which will be called when the intercepted call throws
		 */
		public abstract void afterThrowing(Method method,
				Object[] args, Throwable throwable);

		/**
		 * the method which will be called after target method execute end successfully
		 */
		public abstract void after(Method method, Object[] args);
		
		/**
		 *  this method must be called to execute finally , should call on the finally block!
		 */
		public abstract void afterFinally(Method method, Object[] args);

	}
	
////////////////////////////////////////////////////////////////////////////////////
////////////////////////////////////////////////////////////////////////////////////

	/**
	 * By using of the PerformanceInterceptor to report target method running performance 
	 */
	public static class PerformanceInterceptor implements Interceptor {

		private static final String TAG = "PerformanceInterceptor";

		/**
		 * Set in before and read in after, so calls through one instance must not overlap.
		 */
		private long startTime ;
		
		final  SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

		@Override
		public void before(Method method, Object[] args) {
			String classname = method.getDeclaringClass().getName();
			this.startTime = System.currentTimeMillis();
			Logger.d(TAG, "[ClassName=" + classname + ", MethodName=" + method.getName() + "] -----start time at:" + dateFormat.format(new Date(startTime)));
		}

		@Override
		public void after(Method method, Object[] args) {
			String className = method.getDeclaringClass().getName();
			long endTime = System.currentTimeMillis();
			Logger.d(TAG, "[ClassName=" + className + ", MethodName=" + method.getName()
					+ "] ------end time at:" + dateFormat.format(new Date()) + ", so cost time (as millisecond) = " + (endTime - startTime));
		}

		@Override
		public void afterThrowing(Method method, Object[] args, Throwable throwable) {
			// Rethrows so the caller sees the failure instead of a null result. The cause is
			// usually an InvocationTargetException.
			throw new RuntimeException(throwable);
		}

		@Override
		public void afterFinally(Method method, Object[] args) {
		}

	}
	
}
