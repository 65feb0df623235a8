/*
 * Passes save, delete, update and password lookup straight to one AccountDao built from the given
 * context, adding no logic of its own.
 */
package net.prisafen.gameplatform.bridge.db;

import android.content.Context;

public class AccountService {
	private Context context;
	private AccountDao accDao;

	public AccountService(Context context) {
		this.context = context;
		accDao = new AccountDao(context);
	}

	public void addContact(String acc, String psw) {
		accDao.save(acc, psw);
	}

	public void delContact(String acc) { // 删除指定账号的记录
		accDao.delete(acc);
	}

	public void updateContact(String acc, String psw) {
		accDao.update(acc, psw);
	}

	public String findPswByAcc(String acc) {
		return accDao.find(acc);
	}
}
