/*
 * Draws each GridCell as a fixed-size square in a RecyclerView, coloured by the cell's state.
 * Clicks reach the listener with the cell's position only for cells that are assigned and not
 * dispatched.
 */
package com.norderex.policeacademy;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class GridAdapter extends RecyclerView.Adapter<GridAdapter.SquareViewHolder> {
	GameActivity.OnCellClickListener listener;
	/**
	 * Held by reference and not copied, so the caller's changes appear only after the caller makes
	 * a notify call on the adapter.
	 */
	ArrayList<GridCell> cells;
	/**
	 * Side length in pixels, used for both the width and the height of every square.
	 */
	int squareSize;

	public GridAdapter(ArrayList<GridCell> cells, int squareSize, GameActivity.OnCellClickListener listener) {
		this.cells = cells;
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
		if (cells != null)
			return cells.size();
		return 0;
	}

	@Override
	public SquareViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return inflateSquare(viewGroup, viewType);
	}

	@Override
	public void onBindViewHolder(SquareViewHolder squareViewHolder, int position) {
		bindSquare(squareViewHolder, position);
	}

	/**
	 * The size is set again on each bind because recycled views keep whatever parameters they had
	 * before.
	 */
	public void bindSquare(SquareViewHolder holder, final int position) {
		ViewGroup.LayoutParams dimensions = holder.square.getLayoutParams();
		dimensions.width = dimensions.height = squareSize;
		holder.square.setLayoutParams(dimensions);

		// color by cell state, dispatched taking precedence
		if (cells.get(position).dispatched)
			holder.square.setBackgroundColor(Color.BLUE);
		else if (cells.get(position).assigned)
			holder.square.setBackgroundColor(Color.RED);
		else if (cells.get(position).resolved)
			holder.square.setBackgroundColor(Color.YELLOW);
		else
			holder.square.setBackgroundColor(Color.WHITE);

		// A new listener replaces the old one on each bind. At click time it reads the cell's
		// current flags, while the index stays the one from the last bind.
		holder.square.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only red cells respond, meaning assigned and not dispatched. Blue, yellow and
				// white squares ignore taps.
				if(cells.get(position).assigned && !cells.get(position).dispatched)
					listener.onCellClick(position);
			}
		});
	}

	public SquareViewHolder inflateSquare(ViewGroup viewGroup, int viewType) {
		// Passing false leaves attaching to the RecyclerView, while the parent still supplies
		// suitable layout params for the resize below.
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_square, viewGroup, false);

		ViewGroup.LayoutParams dimensions = v.getLayoutParams();
		dimensions.width = dimensions.height = squareSize;
		v.setMinimumWidth(squareSize);
		v.setMinimumHeight(squareSize);
		v.setLayoutParams(dimensions);

		return new SquareViewHolder(v);
	}
}
