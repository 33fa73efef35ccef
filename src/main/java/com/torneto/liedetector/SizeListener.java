/*
 * Receives the surface height from LieView after each sizing.
 */
package com.torneto.liedetector;

public interface SizeListener {
	void onHeightChanged(int height);
}
