package com.hp.sdn.misc;

/**
 * Interface for a validator utility to check T's correctness or parity
 * 
 */
public interface Validator<T>
{
	/**
	 * @param item - Item to be validated
	 * @return true if validation has passed
	 */
	public boolean isValid(T item);
}
