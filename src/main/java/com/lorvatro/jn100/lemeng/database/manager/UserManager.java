/*
 * Keeps the signed-in user's account, profile, token and bound device in single-row database
 * tables and mirrors them into static fields. getManager returns the shared instance.
 * saveLoginInfos parses a login or registration JSON reply, replaces each table it finds data for
 * and stores chat credentials in preferences. It then calls initUserData, which reloads the static
 * fields from the first row of each table. isLogin and isCompleteHealth read only those fields, so
 * they match the database only after initUserData has run.
 */
package com.lorvatro.jn100.lemeng.database.manager;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.Dao;
import com.lorvatro.jn100.lemeng.R;
import com.lorvatro.jn100.lemeng.app.LsAppConfig;
import com.lorvatro.jn100.lemeng.database.bean.DeviceBean;
import com.lorvatro.jn100.lemeng.database.bean.TokenBean;
import com.lorvatro.jn100.lemeng.database.bean.UserBean;
import com.lorvatro.jn100.lemeng.database.bean.UserInfoBean;
import com.ixrelix.core.database.BaseManager;
import com.ixrelix.core.database.DatabaseHelper;
import com.ixrelix.core.utils.PreferenceUtil;
import com.ixrelix.core.utils.StringUtil;

import java.sql.SQLException;

/**
 * 用户数据管理类
 * 
 */
public class UserManager {

	/**
	 * Static caches filled by initUserData; null until it runs or when the matching table is
	 * empty.
	 */
	public static UserBean user;
	public static UserInfoBean userInfo;
	public static TokenBean token;
	public static DeviceBean deviceInfo;

	public static String dietEMAccount = "";

	private DatabaseHelper dataBaseHelper;
	private Context mContext;
	public static UserManager manager;
	private Dao<TokenBean, Integer> tokenDao;
	private Dao<UserBean, Integer> userDao;
	private Dao<UserInfoBean, Integer> userInfoDao;
	private Dao<DeviceBean, Integer> deviceDao;

	/**
	 * @throws SQLException
	 */
	private UserManager(Context context) throws SQLException {
		dataBaseHelper = DatabaseHelper.getHelper(context);
		userDao = dataBaseHelper.getDao(UserBean.class);
		userInfoDao = dataBaseHelper.getDao(UserInfoBean.class);
		tokenDao = dataBaseHelper.getDao(TokenBean.class);
		deviceDao = dataBaseHelper.getDao(DeviceBean.class);
		mContext = context;
	}

	/**
	 * Creates the instance on the first call and keeps that caller's context for later BaseManager
	 * lookups. If DAO setup throws SQLException, the error is printed, null is returned and the
	 * next call tries again.
	 */
	public static UserManager getManager(Context context) {
		if (manager == null) {
			try {
				manager = new UserManager(context);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return manager;
	}

	/**
	 * 保存登陆或注册后用户信息
	 * 
	 * @param dataJson
	 * @throws Exception
	 */
	public void saveLoginInfos(String dataJson) throws Exception {
		// Stays 0 when the reply has no userInfo, and the token row is then stored with userid 0.
		int userId = 0;
		Gson gson = new Gson();
		JsonObject jo = gson.fromJson(dataJson, JsonObject.class);

		if (jo.has("userInfo")) {
			UserBean userBean = gson.fromJson(jo.get("userInfo"),
					UserBean.class);
			dataBaseHelper.deleteData(UserBean.class);
			userDao.createOrUpdate(userBean);
			userId = userBean.getUserid();
		}
		// The same userInfo object is read again as a UserInfoBean, so one JSON block fills both
		// the user and the profile tables.
		if (jo.has("userInfo")) {
			UserInfoBean userInfoBean = gson.fromJson(jo.get("userInfo"),
					UserInfoBean.class);
			dataBaseHelper.deleteData(UserInfoBean.class);
			userInfoDao.createOrUpdate(userInfoBean);
		}
		// 从测量数据获取
		if (jo.has("archiveInfo")
				&& jo.get("archiveInfo").getAsJsonObject().has("profile")) {
			// Runs after the userInfo step and clears the table again, so when both are present
			// the archive profile is the row that remains.
			UserInfoBean userInfoBean = gson.fromJson(jo.get("archiveInfo")
					.getAsJsonObject().get("profile"), UserInfoBean.class);
			dataBaseHelper.deleteData(UserInfoBean.class);
			userInfoDao.createOrUpdate(userInfoBean);
		}

		if (jo.has("tokenInfo")) {
			TokenBean tokenBean = gson.fromJson(jo.get("tokenInfo"),
					TokenBean.class);
			dataBaseHelper.deleteData(TokenBean.class);
			tokenBean.setCreateTime(StringUtil.getCurrentTimestamp());
			tokenBean.setUserid(userId);
			tokenDao.createOrUpdate(tokenBean);
		}

		// A device value that is JSON null or not an object leaves the stored device row
		// untouched.
		if (jo.has("device") && jo.get("device").isJsonObject()) {
			DeviceBean device = gson.fromJson(jo.get("device"),
					DeviceBean.class);
			dataBaseHelper.deleteData(DeviceBean.class);
			deviceDao.createOrUpdate(device);
		}
		// The userInfo keys are read without checks. A missing one throws after all tables above are
		// already written.
		PreferenceUtil.putString("myHxUserName", jo.get("userInfo")
				.getAsJsonObject().get("hx_username").getAsString());
		PreferenceUtil.putString("myHxPassword", jo.get("userInfo")
				.getAsJsonObject().get("hx_password").getAsString());
		// Written as an empty string when the key is absent, so a value from an earlier account
		// does not remain.
		PreferenceUtil.putString("dietiaHxUserName",
				jo.has("diet_hx_username") ? jo.get("diet_hx_username").getAsString() : "");
		initUserData();
	}

	public void saveUserDeviceInfo(DeviceBean device) throws SQLException {
		// Clearing first keeps one row, so getUserDevice and the deviceInfo cache read the new
		// device.
		dataBaseHelper.deleteData(DeviceBean.class);
		deviceDao.createOrUpdate(device);
		initUserData();
	}

	/**
	 * Updates the row without refreshing the static user field, which changes only after
	 * initUserData.
	 */
	public void saveUserNameChanged(UserBean user) throws SQLException {
		userDao.createOrUpdate(user);
	}

	/**
	 * Leaves the static userInfo unchanged until initUserData runs; a database error is only
	 * printed.
	 */
	public void saveUserInfo(UserInfoBean userInfoBean) {
		try {
			userInfoDao.createOrUpdate(userInfoBean);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void updateToken(TokenBean tokenBean) {
		try {
			tokenDao.createOrUpdate(tokenBean);
			initUserData();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 清除用户信息缓存
	 */
	public void clearUserData() {
		try {
			// Deletes every table listed in LsAppConfig.listClazz; the static fields keep their
			// old values until initUserData reloads them.
			dataBaseHelper.deleteData(LsAppConfig.listClazz);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public void initUserData() {
		try {
			// Each query gives the first row or null. A SQLException partway through leaves the
			// earlier fields updated and the later ones unchanged.
			user = userDao.queryBuilder().queryForFirst();
			token = tokenDao.queryBuilder().queryForFirst();
			userInfo = userInfoDao.queryBuilder().queryForFirst();
			deviceInfo = getUserDevice();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public static boolean isLogin() {
		if (user == null
				|| StringUtil.isEmpty(user.getUserid() + "")) {
			return false;
		}
		return true;
	}

	public static boolean isCompleteHealth() {
		if (userInfo == null || userInfo.getHeight() < 1) {
			return false;
		}
		return true;
	}

	public DeviceBean getUserDevice() {
		DeviceBean device = new BaseManager<DeviceBean>(mContext,
				DeviceBean.class).getFirst(false);
		return device;
	}

	public boolean hasBindDevice() {
		BaseManager<DeviceBean> deviceManager = new BaseManager<DeviceBean>(mContext,
				DeviceBean.class);
		DeviceBean device = deviceManager.getFirst(false);
		// A device row without a MAC address counts as not bound.
		if (device != null && !StringUtil.isEmpty(device.getMac())) {
			return true;
		}
		return false;
	}

	public static int getUserIconbyUser(String sex, String actLevel)
	{

		// Sex code "10" picks the male set; any other value, null included, picks the female set.
		// A null level becomes 0 and takes the default branch, and a non-numeric level throws
		// NumberFormatException. Example: sex "10" with level "30" gives usericon_man_03, while
		// level "60" falls back to usericon_man_01.
		boolean isMan = "10".equals(sex);
		int level = Integer.parseInt(actLevel == null ? "0" : actLevel);
		int icon;
		switch (level) {
		case 10:
			if (isMan) {
				icon = R.drawable.usericon_man_01;
			} else {
				icon = R.drawable.usericon_woman_01;
			}

			break;
		case 20:
			if (isMan) {
				icon = R.drawable.usericon_man_02;
			} else {
				icon = R.drawable.usericon_woman_02;
			}
			break;
		case 30:
			if (isMan) {
				icon = R.drawable.usericon_man_03;
			} else {
				icon = R.drawable.usericon_woman_03;
			}
			break;
		case 40:
			if (isMan) {
				icon = R.drawable.usericon_man_04;
			} else {
				icon = R.drawable.usericon_woman_04;
			}
			break;
		case 50:
			if (isMan) {
				icon = R.drawable.usericon_man_05;
			} else {
				icon = R.drawable.usericon_woman_05;
			}
			break;
		default:
			if (isMan) {
				icon = R.drawable.usericon_man_01;
			} else {
				icon = R.drawable.usericon_woman_01;
			}
			break;
		}
		return icon;
	}

}
