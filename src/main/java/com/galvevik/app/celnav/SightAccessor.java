/*
 * Exposes a Sight held by whatever object implements it.
 */
package com.galvevik.app.celnav;

import com.galvevik.celnav.Sight;

public interface SightAccessor
{
	Sight getSight();
}
