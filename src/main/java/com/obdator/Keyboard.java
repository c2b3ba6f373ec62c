package com.obdator;

import android.content.Context;
import android.text.InputFilter;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * Class created to manage soft keyboard
 */
public class Keyboard {
	/**
	 * EditText shown in the MainActivity container
	 */
	private EditText editText;
	private MainActivity main;
	private Context context;
	private LinearLayout linearLayoutEditText;
	private String compareEditText = "";
	/**
	 * 0 when no one is using the keyboard
	 */
	private int using_id = 0;
	private int count = 1;
	public byte openned = 0;
	
	/**
	 * Pass MainActivity to this class
	 * @param main MainActivity
	 */
	Keyboard(MainActivity main, Context context) {
		this.main = main;
		this.context = context;
		
		this.linearLayoutEditText = (LinearLayout)this.main.findViewById(R.id.editTextContainer);
		
		this.prepareEditText();
	}
	
	private void prepareEditText(){
		// Prepare editText
		this.editText = new EditText(this.context);
		this.editText.setHint("");
		this.editText.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		this.editText.setPadding(0, 0, 0, 0);
		this.editText.setText("");
		this.editText.setTextSize(24);
		this.editText.setTextColor(0xff00ffff);
	}
	
	/**
	 * Get unique id to identify who is using keyboard
	 */
	public int getKeyboardUsingID() {
		return this.using_id;
	}
	
	/**
	 * Generate a unique id to get free keyboard
	 */
	public int genKeyboardUsingID() {
		// Ids run from 1 to 99999999 and never hand out 0, since 0 means nobody is using the
		// keyboard. When the counter passes the top it restarts, so the caller gets 1 again and
		// the next call gets 2.
		int this_count = this.count;
		this.count++;
		if (this.count > 99999999) {
			this.count = 2;
			this_count = 1;
		}
		return this_count;
	}
	
	/**
	 * Open soft keyboard
	 * @param using_id int Keyboard unique id
	 * @param input int Input type
	 * @param len int Max length
	 * @param text String Initial text
	 */
	public void openKeyboard(
	final int using_id,
	final int input,
	final int len,
	final String text
	) {
		// The flags change on the calling thread at once, while the view work is only queued to
		// the UI thread.
		this.openned = 1;
		this.using_id = using_id;
		class RunOnUi implements Runnable {
			int input;
			int len;
			String text;
			
			RunOnUi(
			final int input,
			final int len,
			final String text
			) {
				this.input = input;
				this.len = len;
				this.text = text;
			}
			
			@Override public void run() {
				// A fresh EditText is built on each open, so input type, length filter and text
				// from an earlier caller never carry over.
				linearLayoutEditText.removeAllViews();
				editText = null;
				prepareEditText();
				editText.setText(text);
				// Puts the cursor after the initial text, e.g. "abc" leaves it at position 3 so
				// typing appends.
				editText.setSelection(text.length());
				editText.setInputType(this.input);
				editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(this.len)});
				editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
				
				linearLayoutEditText.addView(editText);
				editText.requestFocus();
			}
		}
		
		this.main.runOnUiThread(new RunOnUi(
		input,
		len,
		text
		));

	}
	
	public void closeKeyboard() {
		this.using_id = 0;
		this.openned = 0;
		this.main.runOnUiThread(new Runnable() {@Override public void run() {
			// Hide keyboard
			InputMethodManager imm = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Uses the window token of the last EditText created, while it is still attached. The
			// constructor always creates one, so editText is set here.
			imm.hideSoftInputFromWindow(editText.getApplicationWindowToken(), 0);
			// Then remove editText
			linearLayoutEditText.removeAllViews();
		}});
	}
	
	/**
	 * Checks if the soft keyboard text has changed
	 * @return boolean True if text was changed
	 */
	public boolean newTextKeyboard() {
		if (this.editText != null) {
			String actual = this.editText.getText().toString();
			// Reports a change only against the text last returned by textKeyboard, so repeated
			// polls stay true until that is called.
			if (actual != null && !this.compareEditText.equals(actual)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Get soft keyboard text
	 * @return String Edit Text
	 */
	public String textKeyboard() {
		// Records the returned text as the baseline that newTextKeyboard compares against.
		this.compareEditText = this.editText.getText().toString();
		return this.compareEditText;
	}
}
