/*
 * Copies field values between objects of different types by reflection, matching fields by name.
 * fill walks the source class and then each of its superclasses, handing each level's declared
 * fields to fillActually. fillActually copies only fields marked Transferable with allow() true.
 * Each such field is looked up by name on the destination class, then up the destination's
 * superclasses. A field with no match, or one that cannot be set, is skipped without error.
 */
package com.zalritra.appframework.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * 对象属性值填充类
 * @ClassName: FillUtil
 */
public class FillUtil {
	
	/**
	 * 将一个类型的对象的属性值全部注入到另外一个不同类型的对象中，只要属性名字一样即可<br>
	 * @param src 提供属性值的对象
	 * @param dest 填充值的目标对象
	 * @category each member field of source object was required the correct Transferable annotation
	 */
	public static void fill(Object src , Object dest){
		Assert.notNull(src);
		Assert.notNull(dest);
		Class<?> srcClass = src.getClass();
		Field[] srcFields = srcClass.getDeclaredFields();
		Class<?> destClass = dest.getClass();
		fillActually(srcFields, src, destClass, dest);
		Class<?> superClass = srcClass ; 
		while( (superClass = superClass.getSuperclass()) != null ){
			srcFields = superClass.getDeclaredFields();
			fillActually(srcFields, src, destClass, dest);
		}
	}

	private static void fillActually(Field[] srcFields, Object src,
			Class<?> destClass, Object dest) {
		// An empty array, like the one Object gives at the top of the source hierarchy, needs no
		// work.
		if(srcFields == null || srcFields.length == 0){
			return;
		}
		Class<?> superClass = destClass ;  
		for(int i = srcFields.length - 1 ; i >= 0 ; i--){
			Field f = srcFields[i];
			f.setAccessible(true);
			Transferable trans = f.getAnnotation(Transferable.class);
			if( null != trans && trans.allow() ){
				// 尝试字段注入，如果字段仍然获取不到就往上遍历父类（可能字段是从继承的类中得来的）
				try {
					Field destField = destClass.getDeclaredField(f.getName());
					destField.setAccessible(true);
					destField.set(dest, f.get(src));
				} catch (NoSuchFieldException e) {
					// The search stops at the first destination superclass where both the lookup
					// and the set succeed. Reaching Object without a match leaves dest unchanged
					// for this field.
					while( (superClass = superClass.getSuperclass()) != null ){
						try {
							Field destField = superClass.getDeclaredField(f.getName());
							destField.setAccessible(true);
							destField.set(dest, f.get(src));
							break;
						} catch (Exception e1) {
							continue;
						}
					}
					superClass = destClass; //be restore to the original
					continue;
				} catch (Exception e) {
					// ignore
					continue;
				}
			}
		}
	}
	
	@Target(ElementType.FIELD)
	@Retention(RetentionPolicy.RUNTIME)
	public @interface Transferable{
		boolean allow() default true ;
	}

}
