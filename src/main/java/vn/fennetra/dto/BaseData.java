/*
 * Serializable base class, so every subclass here supports Java serialization.
 */
package vn.fennetra.dto;

import java.io.Serializable;

public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;
}
