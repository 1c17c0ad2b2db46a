/*
 * Checks folding in ListViewCompetition. Rows are typed HEAD or BODY, and each row's DEPLIER flag
 * decides whether it is shown. Tapping a header's arrow flips the flag of that header and of the
 * body rows up to the next header. Folded rows are drawn with a height of 0, and the header's
 * arrow picks its icon from its flag.
 */
package com.torberex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.obtalin.ravenesslibrary.divers.MyFonts;
import com.torberex.app.R;
import com.torberex.objet.Competition;
import com.torberex.utils.MyBdd;
import com.torberex.utils.MyBddParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListViewCompetitionTest {

	@Test
	public void aHeaderFoldsTheRowsUpToTheNextHeader() {
		Context ctx = RuntimeEnvironment.getApplication();
		ListViewCompetition lvc = new ListViewCompetition(ctx, new MyBddParam(new MyBdd(ctx).getLink()),
				new MyFonts(ctx.getAssets()), new ProgressBar(ctx));
		// getData gives the adapter's own list, so the rows added here are the ones it draws.
		List<Competition> rows = lvc.getData();
		rows.add(row("BODY", false));
		rows.add(row("HEAD", true));
		rows.add(row("BODY", true));
		rows.add(row("BODY", true));
		rows.add(row("HEAD", false));
		rows.add(row("BODY", false));
		ListView parent = new ListView(ctx);

		// The header at 1 starts true, and its tap sets it and rows 2 and 3 to false, stopping at
		// the header at 4.
		lvc.getView(1, null, parent).findViewById(R.id.iv_depliant).performClick();
		assertEquals("true false false false false false", folds(rows));
		// The header at 4 starts false, so its tap sets it and row 5 to true and leaves rows 1 to
		// 3 as they were.
		lvc.getView(4, null, parent).findViewById(R.id.iv_depliant).performClick();
		assertEquals("true false false false true true", folds(rows));

		// Row 2 has DEPLIER false and gets height 0; row 5 has true and wraps its content.
		assertEquals(0, lvc.getView(2, null, parent).findViewById(R.id.row).getLayoutParams().height);
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, lvc.getView(5, null, parent).findViewById(R.id.row).getLayoutParams().height);
		// The folded header shows fleche_bas and the unfolded one fleche_haut.
		assertEquals(R.mipmap.fleche_bas, arrow(lvc.getView(1, null, parent)));
		assertEquals(R.mipmap.fleche_haut, arrow(lvc.getView(4, null, parent)));
	}

	static Competition row(String type, boolean deplier) {
		Competition c = new Competition();
		c.TYPE = type;
		c.DEPLIER = deplier;
		return c;
	}

	static String folds(List<Competition> rows) {
		StringBuilder sb = new StringBuilder();
		// The flags are joined by single spaces, with no leading space.
		for (Competition c : rows) sb.append(sb.length() > 0 ? " " : "").append(c.DEPLIER);
		return sb.toString();
	}

	static int arrow(View head) {
		// This is the resource id the arrow's drawable was created from.
		return shadowOf(((ImageView) head.findViewById(R.id.iv_depliant)).getDrawable()).getCreatedFromResId();
	}
}
