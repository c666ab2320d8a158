/*
 * Keeps an ordered list of saved accounts in which index 0 is the default, and persists it through
 * EGPreference. Each entry is stored under per-index name, password and type keys, and the entry
 * count is stored under "eg_cursor". getInstance builds the instance and calls load on its first
 * call, so mAccounts is filled before the other methods use it. Each method that changes the list
 * ends by calling save, which rewrites the stored entries from index 0.
 */
package com.rensara.sdk.mgr;

import android.content.Context;

import com.rensara.sdk.api.EGSDKImpl;
import com.rensara.utils.EGPreference;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AccountMgr {

	/**
	 * Plain record of one saved login: a name, two password strings and a type, written to and
	 * read from preferences by position.
	 */
	public static class Account {
		public String account = null;
		public String old_pwd = null;
		public String new_pwd = null;
		public String type = null;

		public Account() {
			super();
		}
		
		public Account(String account, String oldPwd, String newPwd, String type) {
			this.account = account;
			this.old_pwd = oldPwd;
			this.new_pwd = newPwd;
			this.type = type;
		}
		
	}
    
	public static Context getContext(){
		return EGSDKImpl.getInstance().getContext();
	}
	
	public List<Account> mAccounts;
	private static AccountMgr mInstance;
	
	public static AccountMgr getInstance(){
		
		if (mInstance == null){
			mInstance = new AccountMgr();
			mInstance.load();
		}
		
		return mInstance;
	}

	//添加默认账号
	public void addDefault(Account account){
		//如果有重复,则挤掉第一个
		if (mAccounts.size() > 0){
			if ((mAccounts.get(0).account != null) && (account.account != null)){
				if(mAccounts.get(0).account.contentEquals(account.account)){
					mAccounts.remove(0);
				}
			}
		}
		//删除其他一些重复的
		for (Iterator<Account> it = mAccounts.iterator(); it.hasNext();) {
			Account a = it.next();
			if ((a != null) && (a.account != null) && (account.account != null)){
				if (a.account.contentEquals(account.account)){
					it.remove();
				}
			}
		}
		
		//再加到第一个
		mAccounts.add(0, account);
		
		save();
	}
	
	public void delDefaultPwd(){
		Account a = getDefault();
		if (a == null) return;
		// Empties both passwords but keeps the name and type, so the account stays first in the
		// list.
		a.new_pwd = "";
		a.old_pwd = "";
		save();
	}
	
	public int getAccCnt(){
		return mAccounts.size();
	}
	
	public Account getAt(int index){
		
		if ((mAccounts != null) && (mAccounts.size() > 0)){
			return mAccounts.get(index);
		}else{
			return null;
		}
	}
	
	public Account getByName(String acc){
		
		if ((mAccounts == null) || (acc == null)){
			return null;
		}
		
		for (Iterator<Account> it = mAccounts.iterator(); it.hasNext();) {
			Account a = it.next();
			if ((a != null) && (a.account != null)){
				if (a.account.contentEquals(acc)){
					return a;
				}
			}
		}
		return null;
	}
	
	public Account getDefault(){
		
		if (mAccounts.size() > 0){
			return mAccounts.get(0);
		}
		return null;
	}
	
	
	public void load(){
		
		Context ctx = getContext(); 
		
		// The count written by save; keys 0 to cursor-1 are read, and anything stored at higher
		// indices is ignored.
		int cursor = EGPreference.readInt(ctx, "eg_cursor", 0);
		mAccounts = new ArrayList<Account>();
		
		for (int i = 0; i < cursor; ++i){
			String name = EGPreference.readString(ctx, EGPreference.EG_PREF_NAME + i);
			String old_pwd = EGPreference.readString(ctx, EGPreference.EG_PREF_OLDPWD +i);
			String new_pwd = EGPreference.readString(ctx, EGPreference.EG_PREF_NEWPWD +i);
			String type = EGPreference.readString(ctx, EGPreference.EG_PREF_TYPE +i);
			
			// Entries with a null or empty name are dropped, so the list can end up shorter than
			// cursor.
			if(name == null || name.length() < 1) continue;
			
			Account acc = new Account(name, old_pwd, new_pwd, type);
			mAccounts.add(acc);
		}
	}
	
	public void removeAt(int index){
		
		if ((mAccounts != null) && (index < mAccounts.size())){
			mAccounts.remove(index);
			save();
		}
	}
	
	public void save(){
		
		Context ctx = getContext(); 
		
		//若为null则是清除
		if (mAccounts == null){
			
			EGPreference.clearPrefs(ctx);
			return;
		}
		
		// Only entries with a non-empty name are written, and cursor advances per written entry,
		// so stored keys stay contiguous; [a,"",b] saves a at 0, b at 1 and a count of 2.
		int cursor = 0;
		for (int i = 0; i < mAccounts.size(); ++i){
			
			if(mAccounts.get(i).account != null && (mAccounts.get(i).account.length() >= 1)){
				
				EGPreference.saveString(ctx, EGPreference.EG_PREF_NAME + cursor, mAccounts.get(i).account);
				EGPreference.saveString(ctx, EGPreference.EG_PREF_OLDPWD + cursor, mAccounts.get(i).old_pwd);
				EGPreference.saveString(ctx, EGPreference.EG_PREF_NEWPWD + cursor, mAccounts.get(i).new_pwd);
				EGPreference.saveString(ctx, EGPreference.EG_PREF_TYPE + cursor, mAccounts.get(i).type);
				
				++cursor;
			}
		}
		
		EGPreference.saveInt(ctx, "eg_cursor", cursor);
	}
	
	public void setDefault(int index){
		
		// Index 0 is already the default, so nothing is done for it or for an index past the end;
		// setDefault(2) on [a,b,c] gives [c,a,b].
		if ((index <= 0) || (index >= mAccounts.size())){
			return;
		}
		
		Account a = mAccounts.get(index);
		mAccounts.remove(index);
		
		mAccounts.add(0, a);
		save();
	}
}
