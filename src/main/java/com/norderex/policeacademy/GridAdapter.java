package com.norderex.policeacademy;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Shows one fixed-size square per GridCell, colored by that cell's state.
 */
public class GridAdapter extends RecyclerView.Adapter<GridAdapter.SquareViewHolder> {
	GameActivity.OnCellClickListener listener;
	ArrayList<GridCell> crimes;
	int squareSize;

	/**
	 * Every element must be a GridCell. Any other type fails with a ClassCastException when the
	 * square is bound.
	 */
	public GridAdapter(ArrayList crimes, int squareSize, GameActivity.OnCellClickListener listener) {
		this.crimes = crimes;
		this.squareSize = squareSize;
		this.listener = listener;
	}

	public static class SquareViewHolder extends RecyclerView.ViewHolder {
		LinearLayout square;

		public SquareViewHolder(View itemView) {
			super(itemView);
			square = (LinearLayout) itemView.findViewById(R.id.grid_square);
		}
	}

	@Override
	public int getItemCount() {
		// A null list is treated as an empty grid.
		if (crimes != null)
			return crimes.size();
		return 0;
	}

	@Override
	public SquareViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return inflateSquare(viewGroup, i);
	}

	@Override
	public void onBindViewHolder(SquareViewHolder squareViewHolder, int i) {
		bindSquare(squareViewHolder, i);
	}

	/**
	 * The size is set again on every bind because recycled holders may carry older layout params.
	 */
	public void bindSquare(SquareViewHolder holder, final int position) {
		ViewGroup.LayoutParams dimensions = holder.square.getLayoutParams();
		dimensions.width = dimensions.height = squareSize;
		holder.square.setLayoutParams(dimensions);

		// color by cell state, dispatched taking precedence
		if (crimes.get(position).dispatched)
			holder.square.setBackgroundColor(Color.BLUE);
		else if (crimes.get(position).assigned)
			holder.square.setBackgroundColor(Color.RED);
		else if (crimes.get(position).resolved)
			holder.square.setBackgroundColor(Color.YELLOW);
		else
			holder.square.setBackgroundColor(Color.WHITE);

		holder.square.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only cells that are assigned but not yet dispatched report clicks. The position
				// is the one captured when this holder was bound.
				if(crimes.get(position).assigned && !crimes.get(position).dispatched)
					listener.onCellClick(position);
			}
		});
	}

	public SquareViewHolder inflateSquare(ViewGroup viewGroup, final int position) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_square, viewGroup, false);

		// Inflating with the parent supplied gives non-null layout params, even though the view is
		// not attached.
		ViewGroup.LayoutParams dimensions = v.getLayoutParams();
		dimensions.width = dimensions.height = squareSize;
		v.setMinimumWidth(squareSize);
		v.setMinimumHeight(squareSize);
		v.setLayoutParams(dimensions);

		SquareViewHolder vh = new SquareViewHolder(v);
		return vh;
	}
}
