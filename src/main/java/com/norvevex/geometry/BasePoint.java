/*
 * Empty abstract base for point types; Point extends it.
 */
package com.norvevex.geometry;

public abstract class BasePoint extends BaseEntity {
}
