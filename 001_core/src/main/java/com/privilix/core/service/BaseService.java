/*
 * Declares one lookup by primary key for service implementations.
 */
package com.privilix.core.service;

import java.io.Serializable;

public interface BaseService<T, PK extends Serializable> {

	public T queryById(PK id);
}
