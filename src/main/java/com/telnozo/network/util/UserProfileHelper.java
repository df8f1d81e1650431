/*
 * Stores the signed-in user's profile in one private preferences file and previously used accounts
 * in another, as three parallel JSON arrays of emails, nicks and passwords whose entries share an
 * index. save and savePassword write the profile, then pass email, nick and password to
 * saveToEmails, which adds or updates the matching list entry. load rebuilds a UserProfile with
 * defaults for absent keys, and calculateLevel turns a score into a rank label.
 */
package com.telnozo.network.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.telnozo.R;
import com.telnozo.network.dto.UserProfile;

import org.json.JSONArray;

public class UserProfileHelper {
	private static final String USER_ID = "user_id";
	private static final String EMAIL = "email";
	private static final String NICKNAME = "nickname";
	private static final String PASSWORD = "password";
	private static final String IS_FEMALE = "is_female";
	
	//begin:可循环登陆过的邮箱及密码
	private static final String SAVED_EMAILS = "saved_emails";
	private static final String SAVED_NICKS = "saved_nicks";
	private static final String SAVED_PASSWORDS = "saved_passwords";
	
	
	public static final String PREFERENCE_USER_PROFILE = "preference_user_profile";
	public static final String SAVED_ACCOUNT_LIST = "saved_account_list";
	
	public static boolean isVisitor(Context context)
	{
		String email=load(context).getEmail();
		// A visitor is any profile with no stored email or an email without '@'.
		return email == null || email.indexOf('@') == -1;
	}
	
	public static UserProfile load(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_USER_PROFILE, Context.MODE_PRIVATE);
		
		// Absent keys give user id 0, null strings and false.
		return new UserProfile(sp.getInt(USER_ID, 0),
				               sp.getString(EMAIL, null),
				               sp.getString(NICKNAME, null),
				               sp.getString(PASSWORD, null),
				               sp.getBoolean(IS_FEMALE, false));
	}
	
	public static String getNickName(Context context){
		UserProfile userProfile = load(context);
		String nickName = userProfile.getNickName();
		if(nickName != null && nickName.length() >0){
			return nickName;
		}else{
			// With no nickname stored, the user id is used instead, e.g. "0" when nothing was ever
			// saved.
			return String.valueOf(userProfile.getUserId());
		}
	}
	
	public static void save(Context context, UserProfile userProfile) {
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_USER_PROFILE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putInt(USER_ID, userProfile.getUserId());
		// Only non-empty strings are written, so a null or empty field keeps the value already
		// stored rather than clearing it.
		if(userProfile.getEmail() != null && userProfile.getEmail().length() > 0){
			editor.putString(EMAIL, userProfile.getEmail());
		}
		if(userProfile.getNickName() != null && userProfile.getNickName().length() >0){
			editor.putString(NICKNAME, userProfile.getNickName());
		}
		if(userProfile.getPassword() != null && userProfile.getPassword().length() >0){
			editor.putString(PASSWORD, userProfile.getPassword());
		}
		
		editor.putBoolean(IS_FEMALE, userProfile.isFemale());
		editor.commit();
		
		// The account list gets the caller's values, not the stored ones, so a null field here
		// makes saveToEmails skip the list.
		saveToEmails(context,userProfile.getEmail(),userProfile.getNickName(),userProfile.getPassword());
	}
	
	public static void savePassword(Context context,String pwd){
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_USER_PROFILE, Context.MODE_PRIVATE);
		// Missing email or nick default to empty strings, so saveToEmails' null check passes even
		// when none was stored.
		String email = sp.getString(EMAIL, "");
		String nick = sp.getString(NICKNAME, "");
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(PASSWORD, pwd);
		editor.commit();
		
		saveToEmails(context,email, nick, pwd);
		
	}
	
	public static String calculateLevel(Context context,int inScore) {
		int score = inScore;
		String level = "";

		// Scores below -3000 are clamped, so the highest number in the lower band is 31: -3000-199
		// = -3199, /100 = -31.
		if(score < -3000)
		{
			score = -3000;
		}
		
		// At 5000 and above the rank starts at 10 and rises by one per 5000, e.g. 12000 gives
		// 7000/5000+10 = 11. From 1000 to 4999 the label is 9.x with x = (score-900)/100, e.g.
		// 2500 gives 9.16 and 4999 gives 9.40.
		if (score >= 5000) {
			level += String.format("%d", (score - 5000) / 5000 + 10);
			level += context.getString(R.string.player_duan);
		} else if (score >= 1000) {
			score -= 900;
			level += String.format("9.%d", (score / 100));
			level += context.getString(R.string.player_duan);
		} else if (score >= 100) {
			// From 100 to 999 the rank is score/100, e.g. 750 gives 7.
			level = score / 100 + context.getString(R.string.player_duan);
		} else {
			// Below 100 the other suffix is used: 50 gives |-149/100| = 1 and -1 gives |-200/100|
			// = 2; integer division truncates toward zero, so every score from 0 to 99 gives 1.
			score -= 199;
			level += Math.abs((score / 100));
			level += context.getString(R.string.player_level);
		}
		return level;
	}

	/**
	 * Updates only the profile file; the saved account list keeps its old nick for this email.
	 */
	public static void updateNickName(Context context,String nickname){
		SharedPreferences sp = context.getSharedPreferences(PREFERENCE_USER_PROFILE, Context.MODE_PRIVATE);
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(NICKNAME, nickname);
		editor.commit();
	}
	
	//begin:可循环登陆过的邮箱及密码
	public static void saveAllEmails(Context context,String [] lastEmails,String [] lastNicks,String [] lastPasswords){
		// Overwrites all three arrays together; the arrays must have equal length and matching
		// order, since readers pair entries by index.
		SharedPreferences sp = context.getSharedPreferences(SAVED_ACCOUNT_LIST, Context.MODE_PRIVATE);
		
		JSONArray allEmails = new JSONArray();
		JSONArray allNicks = new JSONArray();
		JSONArray allPasswords = new JSONArray();
		
		for(String email:lastEmails){
			allEmails.put(email);
		}
		for(String nick:lastNicks){
			allNicks.put(nick);
		}
		for(String pwd:lastPasswords){
			allPasswords.put(pwd);
		}
		
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(SAVED_EMAILS, allEmails.toString());
		editor.putString(SAVED_NICKS, allNicks.toString());
		editor.putString(SAVED_PASSWORDS, allPasswords.toString());
	
		editor.commit();
	}
	
	public static String[] getAllEmails(Context context){
		SharedPreferences sp = context.getSharedPreferences(SAVED_ACCOUNT_LIST, Context.MODE_PRIVATE);
		
		String[] emails = null;
		
		// An unset key reads as "[]" and yields an empty array; only text that fails to parse
		// leaves the result null.
		String str = sp.getString(SAVED_EMAILS, "[]");
		try {
			JSONArray emailsArray = new JSONArray(str);
			emails = new String[emailsArray.length()];
			for(int i=0;i<emailsArray.length();i++){
				emails[i] = emailsArray.getString(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return emails;
	}
	
	public static String[] getAllNicks(Context context){
		SharedPreferences sp = context.getSharedPreferences(SAVED_ACCOUNT_LIST, Context.MODE_PRIVATE);
		
		String[] nicks = null;
		
		String str = sp.getString(SAVED_NICKS, "[]");
		try {
			JSONArray nicksArray = new JSONArray(str);
			nicks = new String[nicksArray.length()];
			for(int i=0;i<nicksArray.length();i++){
				nicks[i] = nicksArray.getString(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return nicks;
	}
	
	public static String[] getAllPasswords(Context context){
		SharedPreferences sp = context.getSharedPreferences(SAVED_ACCOUNT_LIST, Context.MODE_PRIVATE);
		
		String[] passwords = null;
		
		String str = sp.getString(SAVED_PASSWORDS, "[]");
		try {
			JSONArray pwdArray = new JSONArray(str);
			passwords = new String[pwdArray.length()];
			for(int i=0;i<pwdArray.length();i++){
				passwords[i] = pwdArray.getString(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return passwords;
	}
	
	public static void ClearEmails(Context context){
		SharedPreferences sp = context.getSharedPreferences(SAVED_ACCOUNT_LIST, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// Resetting to "[]" rather than removing the keys makes the getAll methods return empty
		// arrays afterwards.
		editor.putString(SAVED_EMAILS, "[]");
		editor.putString(SAVED_NICKS, "[]");
		editor.putString(SAVED_PASSWORDS, "[]");
		editor.commit();
	}
	
	public static void saveToEmails(Context context,String iEmail,String iNick,String iPassword){
		// Any null argument leaves the list untouched.
		if(iEmail == null || iNick == null || iPassword==null){
			return;
		}
		
		boolean isExisted = false;
		boolean isUpdated = false;
		
		String[] lastEmails = getAllEmails(context);
		String[] lastNicks = getAllNicks(context);
		String[] lastPasswords = getAllPasswords(context);
		
		if(lastEmails != null){
			// Arrays of different lengths can't be paired by index, so the whole list is wiped and
			// the new account is not added.
			if((lastEmails.length != lastNicks.length) || (lastEmails.length != lastPasswords.length)){
				ClearEmails(context);
				return;
			}
		}else{
			// A null emails array means the stored text failed to parse; the list restarts with
			// just this account.
			String[] emails = new String[1];
			emails[0] = iEmail;
			String[] nicks = new String[1];
			nicks[0] = iNick;
			String[] pwds = new String[1];
			pwds[0] = iPassword;
			
			saveAllEmails(context,emails, nicks, pwds);
			return;
		}
		
		for(int i=0;i<lastEmails.length;i++){
			// Emails match by exact, case-sensitive comparison.
			if(lastEmails[i].compareTo(iEmail)==0){
				isExisted = true;
				// The entry changes only inside this branch; the password is replaced only when
				// iPassword is non-empty, so an empty password keeps the stored one.
				if(lastNicks[i] != iNick){
					lastNicks[i] = iNick;
					if(iPassword.length() >0){
						lastPasswords[i] = iPassword;
					}
					isUpdated = true;
				}
				break;
			}
		}
		
		if(!isExisted){
			String[] emails = new String[lastEmails.length + 1];
			String[] nicks = new String[lastEmails.length + 1];
			String[] pwds = new String[lastEmails.length + 1];
			
			int i=0;
			for(;i<lastEmails.length;i++){
				emails[i] = lastEmails[i];
				nicks[i] = lastNicks[i];
				pwds[i] = lastPasswords[i];
			}
			
			// A new email is appended at the end, e.g. [a, b] plus c becomes [a, b, c].
			emails[i] = iEmail;
			nicks[i] = iNick;
			pwds[i] = iPassword;
			
			saveAllEmails(context,emails, nicks, pwds);
		}else {
			// A found entry that needed no change causes no write.
			if(isUpdated){
				saveAllEmails(context,lastEmails, lastNicks, lastPasswords);
			}
		}
	}
	//end:可循环登陆过的邮箱及密码
	

}
