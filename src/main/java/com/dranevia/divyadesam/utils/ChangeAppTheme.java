/*
 * Applies one of fifteen numbered styles to a context and reads colors back from whatever theme
 * the context has. Theme numbers outside 1 to 15 leave the context's theme unchanged.
 */
package com.dranevia.divyadesam.utils;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.AttrRes;
import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.dranevia.divyadesam.R;

public class ChangeAppTheme {
	/**
	 * setTheme affects only views inflated afterwards, so this must run before an activity sets
	 * its content view.
	 */
	public static void ChangeTheme(int mTheme, Context mCtx){
		switch (mTheme) {
		case 1:
			mCtx.setTheme(R.style.ThemeOne);
			break;
		case 2:
			mCtx.setTheme(R.style.ThemeTwo);
			break;
		case 3:
			mCtx.setTheme(R.style.ThemeThree);
			break;
		case 4:
			mCtx.setTheme(R.style.ThemeFour);
			break;
		case 5:
			mCtx.setTheme(R.style.ThemeFive);
			break;
		case 6:
			mCtx.setTheme(R.style.ThemeSix);
			break;
		case 7:
			mCtx.setTheme(R.style.ThemeSeven);
			break;
		case 8:
			mCtx.setTheme(R.style.ThemeEight);
			break;
        case 9:
			mCtx.setTheme(R.style.ThemeNine);
			break;
        case 10:
			mCtx.setTheme(R.style.ThemeTen);
			break;
        case 11:
			mCtx.setTheme(R.style.ThemeEleven);
			break;
        case 12:
			mCtx.setTheme(R.style.ThemeTwelve);
			break;
        case 13:
			mCtx.setTheme(R.style.ThemeThirteen);
			break;
        case 14:
			mCtx.setTheme(R.style.ThemeFourteen);
			break;
        case 15:
			mCtx.setTheme(R.style.ThemeFifteen);
			break;
        default:
            break;
		}

	}

	@ColorInt
	public static int getThemeColor(@NonNull Context context, @AttrRes int attributeColor) {
		TypedValue value = new TypedValue();
		// Resolves the attribute through the current theme, following references, and returns the
		// raw data, which for a color attribute is the ARGB value.
		context.getTheme().resolveAttribute(attributeColor, value, true);
		return value.data;
	}


}
