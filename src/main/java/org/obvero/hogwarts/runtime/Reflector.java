/*
 * Resolves classes, methods, fields and constructors by role name through a JSON map loaded once
 * from the classpath. call and field try the role itself plus any aliases listed under "methods"
 * or "fields", search declared members from the concrete class up through its superclasses, and
 * cache each hit in a static HashMap. Passing a Class as the target means static access. The
 * caches are plain HashMaps with no synchronisation.
 */
package org.obvero.hogwarts.runtime;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Reflection helpers resolved through the version-pinned map in /hogwarts-reflection.json. */
public final class Reflector {
	/**
	 * Expected to hold "classes", "methods" and "fields" objects; a missing section or role makes
	 * lookups throw.
	 */
	private static final JsonObject MAP;
	private static final Map<String, Method> METHODS = new HashMap<>();
	private static final Map<String, Field> FIELDS = new HashMap<>();

	static {
		try (InputStream input = Reflector.class.getResourceAsStream("/hogwarts-reflection.json")) {
			// Without the resource the class fails to initialise, so the first use throws
			// ExceptionInInitializerError.
			if (input == null) throw new IllegalStateException("Missing version-pinned reflection map");
			MAP = JsonParser.parseString(new String(input.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception error) {
			throw new ExceptionInInitializerError(error);
		}
	}

	public static Class<?> type(String role) throws Exception {
		// A role absent from "classes" makes get return null, and the call then throws.
		return Class.forName(MAP.getAsJsonObject("classes").get(role).getAsString());
	}

	/**
	 * Null fits any reference parameter; a boxed argument fits only its own primitive, with no
	 * widening, so an Integer won't match a long parameter.
	 */
	private static boolean fits(Class<?> parameter, Object argument) {
		if (argument == null) return !parameter.isPrimitive();
		if (parameter.isInstance(argument)) return true;
		return parameter == int.class && argument instanceof Integer
			|| parameter == long.class && argument instanceof Long
			|| parameter == double.class && argument instanceof Double
			|| parameter == float.class && argument instanceof Float
			|| parameter == boolean.class && argument instanceof Boolean
			|| parameter == byte.class && argument instanceof Byte
			|| parameter == short.class && argument instanceof Short
			|| parameter == char.class && argument instanceof Character;
	}

	/**
	 * Example: "a.B:getInt:java.lang.String"; a null argument adds "null", so null and typed calls
	 * are cached separately.
	 */
	private static String key(Class<?> type, String role, Object[] arguments) {
		StringBuilder key = new StringBuilder(type.getName()).append(':').append(role);
		for (Object argument : arguments) key.append(':')
			.append(argument == null ? "null" : argument.getClass().getName());
		return key.toString();
	}

	public static Object call(Object target, String role, Object... arguments) throws Exception {
		// A Class target is searched as that class, and the call below invokes it with a null
		// receiver.
		Class<?> type = target instanceof Class<?> fixed ? fixed : target.getClass();
		String key = key(type, role, arguments);
		Method method = METHODS.get(key);
		if (method == null) {
			Set<String> names = new HashSet<>();
			names.add(role);
			JsonArray aliases = MAP.getAsJsonObject("methods").getAsJsonArray(role);
			if (aliases != null) for (JsonElement name : aliases) names.add(name.getAsString());
			// The first fitting method wins, most-derived class first; among same-arity overloads
			// in one class, the order follows getDeclaredMethods.
			for (Class<?> current = type; current != null && method == null; current = current.getSuperclass()) {
				for (Method candidate : current.getDeclaredMethods()) {
					if (!names.contains(candidate.getName()) || candidate.getParameterCount() != arguments.length) continue;
					Class<?>[] parameters = candidate.getParameterTypes();
					boolean matches = true;
					for (int index = 0; index < parameters.length; index++) {
						if (!fits(parameters[index], arguments[index])) {
							matches = false;
							break;
						}
					}
					if (matches) {
						candidate.setAccessible(true);
						method = candidate;
						break;
					}
				}
			}
			if (method == null) {
				// The fallback covers public methods inherited from interfaces, such as defaults,
				// which the superclass walk never visits.
				for (Method candidate : type.getMethods()) {
					if (!names.contains(candidate.getName()) || candidate.getParameterCount() != arguments.length) continue;
					Class<?>[] parameters = candidate.getParameterTypes();
					boolean matches = true;
					for (int index = 0; index < parameters.length; index++) {
						if (!fits(parameters[index], arguments[index])) {
							matches = false;
							break;
						}
					}
					if (matches) {
						method = candidate;
						break;
					}
				}
			}
			if (method == null) throw new NoSuchMethodException(key);
			METHODS.put(key, method);
		}
		try {
			// Exceptions thrown by the invoked method are unwrapped and rethrown with the role as
			// the message.
			return method.invoke(target instanceof Class ? null : target, arguments);
		} catch (InvocationTargetException error) {
			throw new IllegalStateException(role, error.getCause());
		}
	}

	public static Object field(Object target, String role) throws Exception {
		Class<?> type = target instanceof Class<?> fixed ? fixed : target.getClass();
		String key = type.getName() + ":" + role;
		Field field = FIELDS.get(key);
		if (field == null) {
			Set<String> names = new HashSet<>();
			names.add(role);
			JsonArray aliases = MAP.getAsJsonObject("fields").getAsJsonArray(role);
			if (aliases != null) for (JsonElement name : aliases) names.add(name.getAsString());
			for (Class<?> current = type; current != null && field == null; current = current.getSuperclass()) {
				for (Field candidate : current.getDeclaredFields()) {
					// Matching is by name only; the field's type isn't checked.
					if (names.contains(candidate.getName())) {
						candidate.setAccessible(true);
						field = candidate;
						break;
					}
				}
			}
			if (field == null) throw new NoSuchFieldException(key);
			FIELDS.put(key, field);
		}
		return field.get(target instanceof Class ? null : target);
	}

	public static void setField(Object target, String role, Object value) throws Exception {
		// field() resolves and caches the member first, so the cache lookup below always succeeds.
		field(target, role);
		Class<?> type = target instanceof Class<?> fixed ? fixed : target.getClass();
		FIELDS.get(type.getName() + ":" + role).set(target instanceof Class ? null : target, value);
	}

	public static Object make(String role, Object... arguments) throws Exception {
		Class<?> type = type(role);
		for (var constructor : type.getDeclaredConstructors()) {
			if (constructor.getParameterCount() != arguments.length) continue;
			boolean matches = true;
			Class<?>[] parameters = constructor.getParameterTypes();
			// Every parameter is checked with no early exit; the first constructor that fits all
			// of them is used.
			for (int index = 0; index < parameters.length; index++) matches &= fits(parameters[index], arguments[index]);
			if (matches) {
				constructor.setAccessible(true);
				return constructor.newInstance(arguments);
			}
		}
		throw new NoSuchMethodException(role + " constructor");
	}

	public static UUID uuid(Object entity) throws Exception {
		return (UUID) call(entity, "getUuid");
	}

	public static double num(Object target, String accessor) throws Exception {
		return ((Number) call(target, accessor)).doubleValue();
	}

	public static String worldId(Object world) throws Exception {
		return call(call(world, "getRegistryKey"), "getValue").toString();
	}

	public static String quoted(String text) {
		// Produces a JSON string literal, with surrounding quotes and escapes.
		return new Gson().toJson(text);
	}
}
