/*
 * Empty abstract shape type that adds nothing to the BaseShape contract.
 */
package com.norvevex.geometry;

public abstract class CompositeShape extends BaseShape {
}
