package de.selnora.android;

import android.content.Context;

import java.lang.reflect.Constructor;

/**
 * Creates instances of a class. If the app's package holds a class with the same name relative to
 * this package, that class is used instead of the given one.
 */
public class AppClassLoader<T>{

	private static final String LOG_TAG = "AppClassLoader";
	@SuppressWarnings("unused")
	private Context context = null;
	
	private Class<T> clazz = null;
	
	
	private Class<?>[] parameterTypes = null;
	
	public AppClassLoader(Context context, Class<?> clazz, Class<?>... params){
		this.context = context;
		// Context must be assigned first, because loadClass reads it.
		this.clazz = loadClass(clazz);
		this.parameterTypes = params;
		
	}
	
	public AppClassLoader(Context context, String className, Class<?>... params){
		this.context = context;
		this.clazz = loadClass(className);
		this.parameterTypes = params;
	}
	
	
	/**
	 * creates an AppCLassLoader without given constructor parameters
	 * @param context
	 * @param clazz
	 */
	public AppClassLoader(Context context, Class<?> clazz){
		this(context, clazz, new Class[]{});
		
	}
	
	/**
	 * specifies wich parameters of the constructor is used 
	 * @param parameterTypes
	 * @return
	 */
	public AppClassLoader<T> useConstructorWithParameters(Class<?>... parameterTypes){
		this.parameterTypes = parameterTypes;
		return this;
	}
	
	
	@SuppressWarnings("unchecked")
	private Class<T> loadClass(Class<?> clz) {
		Class<?> loadedClass = clz;
		String corePackageName = getClass().getPackage().getName();
		
		// Strips this package's name and prefixes the app package. For example
		// "de.selnora.android.AppConfig" becomes ".AppConfig", which is then looked up under
		// context.getPackageName().
		String className = clz.getName().replace(corePackageName, "");
		
		// If no such class exists, loadedClass stays the class that was passed in.
		try {
			loadedClass = context.getClassLoader().loadClass(context.getPackageName()+className);
		} catch (ClassNotFoundException e) {
		}
		
		
		return (Class<T>) loadedClass;
		
	}
	
	@SuppressWarnings("unchecked")
	private Class<T> loadClass(String className) {
		// Falls back to the current clazz field. During construction that field is still null.
		Class<T> loadedClass = clazz;
		try {
			loadedClass = (Class<T>) context.getClassLoader().loadClass(context.getPackageName()+"."+className);
		} catch (ClassNotFoundException e) {
		}
		return loadedClass;
		
	}
	/**
	 * creates an instance of the Class above
	 * @param parameters for the constructor
	 * @return
	 * 
	 */
	@SuppressWarnings("unchecked")
	public T createInstance(Object... parameters){
		Object instance = null;
		Class[] usedParameterTypes = parameterTypes;
		
		
		// When the argument count differs from the configured types, the arguments' runtime
		// classes are used for the lookup. getDeclaredConstructor needs an exact type match.
		if(parameters.length != parameterTypes.length){
			usedParameterTypes = new Class[parameters.length];
			
			for(int i = 0; i < parameters.length; i++){
				usedParameterTypes[i] = parameters[i].getClass();
			}
		}
		
		try{
			if(parameters.length > 0){
				
				Constructor declaredConstructor =  clazz.getDeclaredConstructor(usedParameterTypes);
				if(declaredConstructor != null)
					return (T) declaredConstructor.newInstance(parameters);
			}
			// With no arguments, the no-arg constructor is used.
			instance = clazz.newInstance();
			
		}
		catch(Exception e){
			// Second attempt: the first public constructor with the same arguments. If this fails
			// too, the result is null.
			try{
				if(parameters.length > 0){
					
					Constructor[] constructors =  clazz.getConstructors();
					if(constructors != null && constructors.length > 0)
						return (T) constructors[0].newInstance(parameters);
				}
				instance = clazz.newInstance();
			}
			catch(Exception ex){
				instance = null;
			}
		}
		
		return (T)instance;
	}
	
	/**
	 * creates an instance of the Class above
	 * @return
	 * 
	 */
	@SuppressWarnings("unchecked")
	public T createInstance(){
		Object instance = null;
		// Returns null if the class cannot be instantiated.
		try{
			instance = clazz.newInstance();
		}
		catch(Exception e){

		}
		
		return (T)instance;
	}
	

}
