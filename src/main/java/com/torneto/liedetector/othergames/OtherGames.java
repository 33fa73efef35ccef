/*
 * Routes clicks from the other-games dialog to LieActivity by comparing view ids with the array
 * that init stores. bind must run after init, because it loops over that static array and the
 * shared listener reads it by index on every click.
 */
package com.torneto.liedetector.othergames;

import android.app.Dialog;
import android.view.View;

import com.torneto.liedetector.LieActivity;

/**
 * Joins the six views of the other-games dialog to LieActivity's handlers, in the order of the
 * ids given to init: X-ray, crack, ghost, bug, other time, close.
 */
public final class OtherGames {
	private static int[] ids;

	public static void init(int[] otherGameIds) {
		ids = otherGameIds;
	}

	public static void bind(final LieActivity activity, Dialog dialog) {
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				int id = v.getId();
				if (id == ids[0]) activity.onClickXray(v);
				else if (id == ids[1]) activity.onClickCrack(v);
				else if (id == ids[2]) activity.onClickGhost(v);
				else if (id == ids[3]) activity.onClickBug(v);
				else if (id == ids[4]) activity.onClickOtherTime(v);
				else activity.onClick_closeOtherGames(v);
			}
		};
		for (int id : ids)
			dialog.findViewById(id).setOnClickListener(listener);
	}
}
