/*
 * Empty generic class with no fields or methods, in the same package as the HTTP helper.
 */
package com.galvedor.icp.http;

public class Entity<T> {

}
