/*
 * Supplies the two keypad pages of the calculator's ViewPager: digits and operators at position 0,
 * functions at position 1. Every button shares one click listener, which vibrates when that is
 * enabled and appends text to the output TextView owned by Calculator. Operator keys go through
 * handleOperator, which uses lastCharIsOperator to avoid two operators in a row. The evaluate key
 * runs rechne, which evaluates the whole text with the arity Symbols parser and replaces it with
 * the result or "syntax error". output and context must be assigned before any button is tapped.
 */
package com.zalrivex.tinyapps;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Parcelable;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import org.javia.arity.Symbols;
import org.javia.arity.SyntaxException;

public class CustomCalculatorAdapter extends PagerAdapter {
	/**
	 * instantiateItem fills these fields, and the fields of a page not yet built stay null; the
	 * listener compares v by reference, so a null field never matches.
	 */
	Button eins, zwei, drei, vier, fuenf, sechs, sieben, acht, neun, zero,
			punkt, plus, minus, mal, geteilt, gleich, sin, cos, tan, pi, ln,
			log, fak, sqrt, klammerL, klammerR, hoch, euler;
	TextView output;
	Context context;

	OnClickListener clicklistener = new OnClickListener() {
		public void onClick(View v) {

			// The preference is read on every tap, so a change takes effect at once; "vibrate"
			// defaults to true and each vibration lasts 30 ms.
			SharedPreferences prefs = PreferenceManager
					.getDefaultSharedPreferences(context);
			boolean vibration = prefs.getBoolean("vibrate", true);
			if (vibration) {
				Vibrator vibes = (Vibrator) context
						.getSystemService(Context.VIBRATOR_SERVICE);
				vibes.vibrate(30);
			}

			// When a page is built again, its fields point to the new buttons, and those are the
			// ones the reference checks below match.
			if (v == eins) {
				output.setText(output.getText().toString() + "1");
			}
			if (v == zwei) {
				output.setText(output.getText().toString() + "2");
			}
			if (v == drei) {
				output.setText(output.getText().toString() + "3");
			}
			if (v == vier) {
				output.setText(output.getText().toString() + "4");
			}
			if (v == fuenf) {
				output.setText(output.getText().toString() + "5");
			}
			if (v == sechs) {
				output.setText(output.getText().toString() + "6");
			}
			if (v == sieben) {
				output.setText(output.getText().toString() + "7");
			}
			if (v == acht) {
				output.setText(output.getText().toString() + "8");
			}
			if (v == neun) {
				output.setText(output.getText().toString() + "9");
			}
			if (v == zero) {
				output.setText(output.getText().toString() + "0");
			}
			if (v == punkt) {
				// The decimal point goes through handleOperator so that an operator typed after it
				// replaces it; for example, "5." followed by "+" becomes "5+".
				handleOperator(".");
			}
			if (v == gleich) {
				rechne();
			}
			if (v == plus) {
				handleOperator("+");
			}
			if (v == minus) {
				handleOperator("-");
			}
			if (v == mal) {
				handleOperator("*");
			}
			if (v == geteilt) {
				handleOperator("/");
			}
			if (v == sin) {
				output.setText(output.getText().toString() + "sin(");
			}
			if (v == cos) {
				output.setText(output.getText().toString() + "cos(");
			}
			if (v == tan) {
				output.setText(output.getText().toString() + "tan(");
			}
			if (v == pi) {
				output.setText(output.getText().toString() + "\u03C0");
			}
			if (v == ln) {
				output.setText(output.getText().toString() + "ln(");
			}
			if (v == log) {
				output.setText(output.getText().toString() + "log(");
			}
			if (v == fak) {
				output.setText(output.getText().toString() + "!");
			}
			if (v == sqrt) {
				output.setText(output.getText().toString() + "\u221A");
			}
			if (v == klammerL) {
				output.setText(output.getText().toString() + "(");
			}
			if (v == klammerR) {
				output.setText(output.getText().toString() + ")");
			}
			if (v == euler) {
				output.setText(output.getText().toString() + "e");
			}
			if (v == hoch) {
				handleOperator("^");
			}
		}
	};

	public void handleOperator(String operator) {

		// a new operator replaces a trailing one, except for the decimal point
		if (lastCharIsOperator()) {
			// After an operator, a point is appended rather than swapped in, so "5+" followed by
			// "." becomes "5+.". Any other operator replaces the last character, so "5+" followed
			// by "*" becomes "5*".
			if (operator == ".") {
				output.setText(output.getText().toString() + operator);
			} else {
				output.setText(output.getText().toString()
						.substring(0,output.getText().length() - 1)
						+ operator);
			}
		} else {
			output.setText(output.getText().toString() + operator);
		}
	}

	public void rechne() {

		String ergebnis;
		Symbols symbols = new Symbols();

		try {
			// The whole text is parsed each time, and the double is turned into text by
			// concatenation, so "2+3" shows "5.0".
			double db = symbols.eval(output.getText().toString());
			ergebnis = "" + db;
		} catch (SyntaxException e) {
			// Only SyntaxException is caught; this exact text is what the delete key in Calculator
			// clears in one step.
			ergebnis = "syntax error";
			e.printStackTrace();
		}
		output.setText(ergebnis);
	}

	public boolean lastCharIsOperator() {
		String stringToTest = output.getText().toString();
		boolean value = false;

		// Empty text returns false, so an operator can be the first character; "-" on an empty
		// output simply becomes "-".
		if (stringToTest.length() > 0) {
			char lastChar = stringToTest.charAt(stringToTest
					.length() - 1);



			value |= (lastChar == '+') | (lastChar == '-') | (lastChar == '/')
					| (lastChar == '*') | (lastChar == '.') | (lastChar == '^');
		}

		return value;
	}

	@Override
	public int getCount() {

		// Two pages, matching the two cases in instantiateItem.
		return 2;
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		// Each page is inflated without a parent and then added at index 0 of the pager itself;
		// the same view is returned as the page's key object.
		LayoutInflater inflater = (LayoutInflater) collection.getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		int resId = 0;
		View view =null;
		switch (position) {
		case 0:
			resId = R.layout.calculator_basic;
			view = inflater.inflate(resId, null);

			eins = (Button) view.findViewById(R.id.button_eins);
			eins.setOnClickListener(clicklistener);
			zwei = (Button) view.findViewById(R.id.button_zwei);
			zwei.setOnClickListener(clicklistener);
			drei = (Button) view.findViewById(R.id.button_drei);
			drei.setOnClickListener(clicklistener);
			vier = (Button) view.findViewById(R.id.button_vier);
			vier.setOnClickListener(clicklistener);
			fuenf = (Button) view.findViewById(R.id.button_fuenf);
			fuenf.setOnClickListener(clicklistener);
			sechs = (Button) view.findViewById(R.id.button_sechs);
			sechs.setOnClickListener(clicklistener);
			sieben = (Button) view.findViewById(R.id.button_sieben);
			sieben.setOnClickListener(clicklistener);
			acht = (Button) view.findViewById(R.id.button_acht);
			acht.setOnClickListener(clicklistener);
			neun = (Button) view.findViewById(R.id.button_neun);
			neun.setOnClickListener(clicklistener);
			zero = (Button) view.findViewById(R.id.button_null);
			zero.setOnClickListener(clicklistener);
			punkt = (Button) view.findViewById(R.id.button_punkt);
			punkt.setOnClickListener(clicklistener);

			gleich = (Button) view.findViewById(R.id.button_evaluate);
			gleich.setOnClickListener(clicklistener);

			geteilt = (Button) view.findViewById(R.id.button_dividiere);
			geteilt.setOnClickListener(clicklistener);

			mal = (Button) view.findViewById(R.id.button_mal);
			mal.setOnClickListener(clicklistener);

			minus = (Button) view.findViewById(R.id.button_minus);
			minus.setOnClickListener(clicklistener);

			plus = (Button) view.findViewById(R.id.button_add);
			plus.setOnClickListener(clicklistener);
			break;
		case 1:
			resId = R.layout.calculator_advanced;
			view = inflater.inflate(resId, null);

			sin = (Button) view.findViewById(R.id.button_sin);
			sin.setOnClickListener(clicklistener);

			cos = (Button) view.findViewById(R.id.button_cos);
			cos.setOnClickListener(clicklistener);

			tan = (Button) view.findViewById(R.id.button_tan);
			tan.setOnClickListener(clicklistener);

			pi = (Button) view.findViewById(R.id.button_pi);
			pi.setOnClickListener(clicklistener);

			ln = (Button) view.findViewById(R.id.button_ln);
			ln.setOnClickListener(clicklistener);

			log = (Button) view.findViewById(R.id.button_log);
			log.setOnClickListener(clicklistener);

			fak = (Button) view.findViewById(R.id.button_fak);
			fak.setOnClickListener(clicklistener);

			sqrt = (Button) view.findViewById(R.id.button_sqrt);
			sqrt.setOnClickListener(clicklistener);

			klammerL = (Button) view.findViewById(R.id.button_klammerL);
			klammerL.setOnClickListener(clicklistener);

			klammerR = (Button) view.findViewById(R.id.button_klammerR);
			klammerR.setOnClickListener(clicklistener);

			hoch = (Button) view.findViewById(R.id.button_hoch);
			hoch.setOnClickListener(clicklistener);

			euler = (Button) view.findViewById(R.id.button_e);
			euler.setOnClickListener(clicklistener);

			break;
		}
		((ViewPager) collection).addView(view, 0);

		return view;
	}

	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The key object from instantiateItem is the page view itself, so a reference comparison
		// is enough.
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		// Returns no state, so the pager has nothing of this adapter's to restore.
		return null;
	}
}
