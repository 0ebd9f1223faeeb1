/*
 * Abstract base whose subclasses supply a text label through getLabel.
 */
package cn.org.lorlario.lorlario.model;

public abstract class LabelProvider {
	public abstract String getLabel();
}
