/*
 * A spinner that notifies its item-selected listener even when the requested position is already
 * selected, which the standard spinner does not do. Both setSelection overloads follow the same
 * steps, and a changed position is still reported by the spinner's normal path.
 */
package com.telletor.tydom.app.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;

public class CustomSpinner extends AppCompatSpinner
{

	public CustomSpinner(Context context)
	{
		super(context);
	}

	public CustomSpinner(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public CustomSpinner(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	public void setSelection(int position, boolean animate)
	{
		// The comparison must happen before super.setSelection, because afterwards the position
		// always matches. For example, with item 2 selected, setSelection(2) gives true, and the
		// listener receives position 2 and its id.
		boolean sameSelected = (position == getSelectedItemPosition());
		super.setSelection(position, animate);
		if (sameSelected)
		{
			// we need to force the selection
			if (null != getOnItemSelectedListener())
			{
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
	}

	@Override
	public void setSelection(int position)
	{

		// Same check as the two-argument overload, for the call without an animate flag.
		boolean sameSelected = (position == getSelectedItemPosition());
		super.setSelection(position);
		if (sameSelected)
		{
			// we need to force the selection
			if (null != getOnItemSelectedListener())
			{
				getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
			}
		}
	}

	@Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}
}
