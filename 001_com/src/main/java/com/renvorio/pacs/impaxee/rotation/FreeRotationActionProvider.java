/*
 * Supplies an absolute action for each listed absolute angle, followed by a relative action for
 * each listed relative angle, in array order. With 12 absolute and 13 relative angles the list
 * holds 25 actions, and it is presized to that sum.
 */
package com.renvorio.pacs.impaxee.rotation;

import com.renvorio.pacs.impaxee.actions.PAction;
import com.renvorio.pacs.impaxee.actions.PActionProvider;

import java.util.ArrayList;
import java.util.List;

public class FreeRotationActionProvider implements PActionProvider
{
	private static final int[] ABSOLUTE_ROTATION_ANGLES = { -135, -90, -60, -45, -30, 0, 30, 45, 60, 90, 135, 180 };
	private static final int[] RELATIVE_ROTATION_ANGLES = { -90, -45, -30, -10, -5, -1, +1, +5, +10, +30, +45, 90, 180 };
	
	@Override
	public List<PAction> getActions()
	{
		List<PAction> result = new ArrayList<>( ABSOLUTE_ROTATION_ANGLES.length + RELATIVE_ROTATION_ANGLES.length );
		for ( int angle : ABSOLUTE_ROTATION_ANGLES )
		{
			result.add( FreeRotationAction.absolute( angle ) );
		}
		for ( int angle : RELATIVE_ROTATION_ANGLES )
		{
			result.add( FreeRotationAction.relative( angle ) );
		}
		return result;
	}
}
