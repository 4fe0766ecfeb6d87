/*
 * Empty interface that SimpleServiceImpl implements as its service type.
 */
package com.privilix.core.service;

public interface SimpleService {

}
