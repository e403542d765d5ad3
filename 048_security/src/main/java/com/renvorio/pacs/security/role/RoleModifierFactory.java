/*
 * Lazily creates one factory of the class named by FactorySelector, through reflection and its
 * no-argument constructor. getModifiers then returns the role modifiers that this implementation
 * holds. getInstance must run before getModifiers, which reads the static implementation field.
 */
package com.renvorio.pacs.security.role;

import com.renvorio.pacs.core.FactorySelector;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

public abstract class RoleModifierFactory {

	/**
	 * Synchronized so concurrent first calls create only one implementation.
	 */
	public static synchronized RoleModifierFactory getInstance() {
		if (implementation == null) {
			initialize();
		}
		return implementation;
	}

	/**
	 * Reads through the static implementation rather than this, so it fails before getInstance has
	 * succeeded.
	 */
	public List<IRoleModifier> getModifiers() {
		return implementation.getModifiersInt();
	}

	protected abstract List<IRoleModifier> getModifiersInt();

	private static RoleModifierFactory implementation;

	/**
	 * If any reflective step fails, implementation stays null and the next getInstance call tries
	 * again.
	 */
	private static synchronized void initialize() {
		Exception ex = null;
		try {
			Class<?> clazz = Class.forName(FactorySelector.createFactory(RoleModifierFactory.class.getName()));
			implementation = (RoleModifierFactory) clazz.getDeclaredConstructor().newInstance();
		} catch (ClassNotFoundException e) {
			ex = e;
		} catch (InstantiationException e) {
			ex = e;
		} catch (IllegalAccessException e) {
			ex = e;
		} catch (IllegalArgumentException e) {
			ex = e;
		} catch (InvocationTargetException e) {
			ex = e;
		} catch (NoSuchMethodException e) {
			ex = e;
		} catch (SecurityException e) {
			ex = e;
		}
		// Every caught reflective failure is rethrown as one unchecked exception that keeps the
		// cause.
		if (ex != null)
			throw new RuntimeException("failed to create factory " + RoleModifierFactory.class.getName(), ex);
	}
}
