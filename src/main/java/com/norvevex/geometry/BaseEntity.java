/*
 * Empty abstract root shared by the geometry shape and point types.
 */
package com.norvevex.geometry;

public abstract class BaseEntity {
}
