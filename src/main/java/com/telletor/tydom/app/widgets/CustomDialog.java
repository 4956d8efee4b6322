/*
 * A dialog that shows a title, then either one message or a list of messages, with either one
 * neutral button or a pair of negative and positive buttons. The constructors only store texts and
 * the listener in public fields, and onCreate reads those fields to decide which views to show, so
 * a field changed before the dialog is first created still takes effect. Button handlers only
 * forward clicks to the listener; closing the dialog is left to it.
 */
package com.telletor.tydom.app.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.telletor.tydom.app.R;

import java.util.List;

public class CustomDialog extends Dialog
{
	public String neutralButtonText = null;
	public String negatifButtonText = null;
	public String positifButtonText = null;
	public String dialogTitleText = null;
	public String dialogMessageText = null;
	public List<String> dialogMessageList = null;
	public OnClickButtonDialogListener buttonListener;

	/**
	 * CustomDialog with one neutral button
	 *
	 * @param context
	 * @param dialogTitle
	 * @param dialogMessageText
	 * @param buttonText
	 * @param buttonListener
	 */

	public CustomDialog(Context context, String dialogTitle, String dialogMessageText, String buttonText, OnClickButtonDialogListener buttonListener)
	{
		super(context);
		this.buttonListener = buttonListener;
		this.neutralButtonText = buttonText;
		this.dialogTitleText = dialogTitle;
		this.dialogMessageText = dialogMessageText;
	}
	/**
	 * CustomDialog with two buttons
	 *
	 * @param context
	 * @param dialogTitle
	 * @param dialogMessageText
	 * @param buttonTextLeft
	 * @param buttonTextRight
	 * @param buttonListener
	 */
	public CustomDialog(Context context, String dialogTitle, String dialogMessageText, String buttonTextLeft, String buttonTextRight,OnClickButtonDialogListener buttonListener)
	{
		super(context);
		this.buttonListener = buttonListener;
		this.negatifButtonText = buttonTextLeft;
		this.positifButtonText = buttonTextRight;
		this.dialogTitleText = dialogTitle;
		this.dialogMessageText = dialogMessageText;
	}
	/**
	 * CustomDialog with one neutral button with List message
	 *
	 * @param context
	 * @param dialogTitle
	 * @param messageList
	 * @param buttonText
	 * @param buttonListener
	 */
	public CustomDialog(Context context, String dialogTitle, List<String> messageList, String buttonText, OnClickButtonDialogListener buttonListener)
	{
		super(context);
		this.buttonListener = buttonListener;
		this.neutralButtonText = buttonText;
		this.dialogTitleText = dialogTitle;
		this.dialogMessageList = messageList;
	}


	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Must run before setContentView, which is why it comes first; the title is drawn by the
		// layout's own title view instead.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_layout_dialog);
		// Tapping outside does not close the dialog, but the back key still cancels it, since the
		// cancelable flag is left at its default.
		setCanceledOnTouchOutside(false);
		// Replaces the window's default background so only what the layout draws is visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		TextView textView = (TextView) findViewById(R.id.dialog_message);
		TextView textTitle = (TextView) findViewById(R.id.dialog_title);

		//ListView des messages dans le cas ou on a une liste de message
		ListView listMessage = (ListView) findViewById(R.id.dialog_message_list);

		// A non-null list wins: dialogMessageText is then ignored, and the list constructor leaves
		// it null anyway.
		if (dialogMessageList!=null){
			listMessage.setVisibility(View.VISIBLE);
			listMessage.setAdapter(new ListAdapter(dialogMessageList, getContext()));
		}
		else
		{
			textView.setVisibility(View.VISIBLE);
			textView.setText(dialogMessageText);
		}
		textTitle.setText(dialogTitleText);


		// Only the single-button constructor sets this text, so the neutral button and the pair
		// never appear together unless the public fields are edited.
		if (null != neutralButtonText)
		{
			final Button btn = (Button) findViewById(R.id.dialog_neutral_button);
			btn.setVisibility(View.VISIBLE);
			btn.setText(neutralButtonText);
			btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// buttonListener is used without a null check, so it must be non-null whenever
					// a button is shown.
					buttonListener.OnNeutralButtonDialogClick();
				}
			});
		}
		// Both texts are needed; with only one set, neither button of the pair appears. The left
		// text is the negative button and the right text the positive one.
		if ((null != positifButtonText) && (null != negatifButtonText))
		{
			final Button btnPositif = (Button) findViewById(R.id.dialog_positif_button);
			final Button btnNegatif = (Button) findViewById(R.id.dialog_negatif_button);

			btnPositif.setVisibility(View.VISIBLE);
			btnNegatif.setVisibility(View.VISIBLE);
			btnPositif.setText(positifButtonText);
			btnNegatif.setText(negatifButtonText);
			btnPositif.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					buttonListener.OnPositifButtonDialogClick();
				}
			});
			btnNegatif.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					buttonListener.OnNegatifButtonDialogClick();
				}
			});
		}

	}

	/**
	 * Backs the message list; getItem returns null, so row text comes only from data.
	 */
	public class ListAdapter extends BaseAdapter
	{

		List<String> data;
		LayoutInflater layoutInflater;
		Context context;

		public ListAdapter(List<String> data, Context context)
		{
			this.data = data;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Inflates a fresh row on every call instead of reusing convertView, so each row costs
			// one inflation.
			convertView = layoutInflater.inflate(R.layout.custom_dialog_item, null);
			TextView currentTextView = (TextView) convertView.findViewById(R.id.text);
			// Each message gets a dash prefix, so "Door open" is shown as "- Door open".
			currentTextView.setText("- " + data.get(position));
			return convertView;
		}
	}

	/**
	 * Only the method for a button that is visible can be called: a one-button dialog only ever
	 * calls OnNeutralButtonDialogClick.
	 */
	public interface OnClickButtonDialogListener
	{
		public void OnNeutralButtonDialogClick();

		public void OnNegatifButtonDialogClick();

		public void OnPositifButtonDialogClick();
	}
}
