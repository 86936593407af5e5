/*
 * Shows an end-of-game summary dialog built from the fragment's argument bundle. DialogFragment
 * calls onCreateDialog first, which builds a title-less window as wide as the screen. onCreateView
 * then makes that window transparent, inflates the summary layout and fills each text line from
 * the arguments. The Done button ends the hosting activity.
 */
package com.norderex.policeacademy;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class GameOverFragment extends DialogFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// transparent window background so only the layout is drawn
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View rl = inflater.inflate(R.layout.gameover_fragment_layout, container);

		// Arguments must be set before the dialog is shown. getInt gives 0 for a missing key, and
		// getString gives null, which the officer line then shows as the text "null".
		Bundle args = getArguments();
		boolean win = args.getBoolean("win", false);
		int active = args.getInt("active");
		int resolved = args.getInt("resolved");
		int total = args.getInt("total");
		int mostCases = args.getInt("mostCases");
		String officerMost = args.getString("officerMost");
		int repeatCrimes = args.getInt("repeatCrimes");
		int mostRepeat = args.getInt("mostRepeat");
		int kia = args.getInt("kia");

		TextView openingStatement = (TextView) rl.findViewById(R.id.opening_statement);
		TextView gameoverActive = (TextView) rl.findViewById(R.id.gameover_active);
		TextView gameoverResolved = (TextView) rl.findViewById(R.id.gameover_resolved);
		TextView gameoverTotal = (TextView) rl.findViewById(R.id.gameover_total);
		TextView gameoverMostByOfficer = (TextView) rl.findViewById(R.id.gameover_most_by_officer);
		TextView gameoverOfficerWithMost = (TextView) rl.findViewById(R.id.gameover_officer_with_most);
		TextView gameoverNumRepeat = (TextView) rl.findViewById(R.id.gameover_num_repeat);
		TextView gameoverMostInArea = (TextView) rl.findViewById(R.id.gameover_most_in_area);
		TextView gameoverOfficersKilled = (TextView) rl.findViewById(R.id.gameover_officers_killed);

		// Each string resource is a format with one placeholder, so the value is formatted into it
		// here; getString with no value would leave the placeholder unfilled.
		gameoverActive.setText(getString(R.string.active_crimes, active));
		gameoverResolved.setText(getString(R.string.resolved_crimes, resolved));
		gameoverTotal.setText(getString(R.string.total_crimes, total));
		gameoverMostByOfficer.setText(getString(R.string.most_cases_by_officer, mostCases));
		gameoverOfficerWithMost.setText(getString(R.string.officer_with_most, officerMost));
		gameoverNumRepeat.setText(getString(R.string.num_repeat_crimes, repeatCrimes));
		gameoverMostInArea.setText(getString(R.string.most_repeat_crimes, mostRepeat));
		gameoverOfficersKilled.setText(getString(R.string.officers_killed, kia));

		// Only the opening line changes between a win and a loss; the statistics lines are the
		// same in both cases.
		if (win)
		    openingStatement.setText(getString(R.string.game_over_win));
		else
            openingStatement.setText(getString(R.string.game_over_loss));

		// Done closes the whole hosting activity, not just the dialog. The null check covers a
		// click that arrives after the fragment has been detached.
		Button done = (Button) rl.findViewById(R.id.gameover_done_button);
		done.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(getActivity() != null)
				    getActivity().finish();
			}
		});

		return rl;
	}

	/**
	 * Removing the title and giving the window a width of MATCH_PARENT lets the dialog span the
	 * screen width while its height follows the content. The RelativeLayout is only placeholder
	 * content, because DialogFragment later sets the view from onCreateView as the dialog's
	 * content.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		RelativeLayout rl = new RelativeLayout(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		rl.setLayoutParams(params);
		Dialog dialog = new Dialog(getActivity());
		// Must be called before setContentView, since Android rejects window feature requests once
		// content has been set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(rl);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		return dialog;
	}
}
