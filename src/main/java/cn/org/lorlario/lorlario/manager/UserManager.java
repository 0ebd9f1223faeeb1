/*
 * Holds the signed-in user as one QDWMasterMM in memory and keeps it as the only row of its table.
 * The constructor loads the first stored row. saveUser replaces the table and then refreshes the
 * car and card cache, and logout empties both the table and the in-memory user. Each update method
 * writes one column for the current yhbh and changes the in-memory field only after that write
 * succeeds. A user counts as logged in when yhbh is non-empty.
 */
package cn.org.lorlario.lorlario.manager;

import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;
import cn.org.lorlario.lorlario.GZJJApp;
import cn.org.lorlario.lorlario.MyInFoUI;
import cn.org.lorlario.lorlario.database.SystemDbHelper;
import cn.org.lorlario.lorlario.model.QDWMasterMM;
import cn.org.lorlario.lorlario.utilsDB.DBManager;

import java.util.List;
import java.util.Random;

public class UserManager {
    private static UserManager instance;
    private QDWMasterMM user;

    /**
     * Starts from an empty user, so an empty table leaves the manager logged out rather than null.
     * With several rows, only the first is used.
     */
    public UserManager() {
        user = new QDWMasterMM();

        List<QDWMasterMM> users = DBManager
                .getInstance(SystemDbHelper.getInstance())
                .queryList(null, "", QDWMasterMM.class);

        if (users != null && users.size() > 0) {
            user = users.get(0);
        }
    }

    /**
     * The first call runs the constructor's database query on the calling thread.
     */
    public static UserManager getInstance() {
        if (UserManager.instance == null) {
            synchronized (UserManager.class) {
                if (UserManager.instance == null) {
                    UserManager.instance = new UserManager();
                }
            }
        }
        return UserManager.instance;
    }

    public QDWMasterMM getUser() {
        // A null user yields a new empty object on each call, so changes made to it are not kept.
        return this.user == null ? new QDWMasterMM() : this.user;
    }

    /**
     * Deletes every row before inserting, so at most one user is stored. A result string
     * containing "0" counts as success. If the insert fails, the table is left empty while the
     * in-memory user stays the old one.
     */
    public boolean saveUser(QDWMasterMM user) {
        DBManager.getInstance(SystemDbHelper.getInstance()).delete(QDWMasterMM.class,
                "", "");

        boolean isSuccess = DBManager.getInstance(SystemDbHelper.getInstance()).insert(
                QDWMasterMM.class, user).contains("0");
        if (isSuccess) {
            this.user = user;

            // The cache is cleared first so that loadCards finds nothing cached and fetches for
            // the new user. With a null callback, loadCards only refills the cache and notifies
            // the CardsListener.
            CarCardManager.getInstance().clearCards();
            CarCardManager.getInstance().clearApprovedCards();

            CarCardManager.getInstance().loadCards(
                    null);

            CarCardManager.getInstance()
                    .requestNewCount();
        }
        return isSuccess;
    }

    public boolean logout() {
        Random random = new Random();
        int number = random.nextInt();
        // JPush takes an int sequence to tag this request, and a random one is passed.
        JPushInterface.deleteAlias(GZJJApp.getAppContext(), number);

        // The empty user makes isLoggedOut true at once, even if the delete below reports failure.
        this.user = new QDWMasterMM();

        return DBManager.getInstance(SystemDbHelper.getInstance()).delete(QDWMasterMM.class,
                "", "").contains("0");
    }

    /**
     * True for a null user or an empty yhbh.
     */
    public boolean isLoggedOut() {
        return this.user == null || TextUtils.isEmpty(this.user.yhbh);
    }

    /**
     * Every update method follows the same steps. It rejects the call when logged out or when the
     * value is empty. It then updates one column of the row whose user_yhbh matches, and changes
     * memory only on success, so memory never runs ahead of the database.
     */
    public boolean updateGesturePassword(String gesturePassword) {
        if (this.user == null || TextUtils.isEmpty(this.user.yhbh) || TextUtils.isEmpty(gesturePassword)) {
            return false;
        }
        boolean isSuccess = DBManager.getInstance(SystemDbHelper.getInstance()).update(
                QDWMasterMM.class, "user_shou_shi_pwd", gesturePassword,
                "user_yhbh", String.valueOf(this.user.yhbh))
                .contains("0");
        if (isSuccess) {
            this.user.shou_shi_pwd = gesturePassword;
        }
        return isSuccess;

    }

    public boolean updatePhone(String phone) {
        if (this.user == null || TextUtils.isEmpty(this.user.yhbh) || TextUtils.isEmpty(phone)) {
            return false;
        }
        boolean isSuccess = DBManager.getInstance(SystemDbHelper.getInstance()).update(
                QDWMasterMM.class, "user_sjhm", phone,
                "user_yhbh", String.valueOf(this.user.yhbh))
                .contains("0");
        if (isSuccess) {
            this.user.sjhm = phone;
            // Pushes the new value to the open MyInFoUI, if there is one. Across these methods the
            // onResult position marks the field: first phone, second email, third postcode, fourth
            // address, with null in the other places.
            if (MyInFoUI.activeInstance != null) {
                MyInFoUI.activeInstance.onResult(phone, null, null, null);
            }
        }
        return isSuccess;
    }

    public boolean updateEmail(String email) {
        if (this.user == null || TextUtils.isEmpty(this.user.yhbh) || TextUtils.isEmpty(email)) {
            return false;
        }
        boolean isSuccess = DBManager.getInstance(SystemDbHelper.getInstance()).update(
                QDWMasterMM.class, "user_email", email,
                "user_yhbh", String.valueOf(this.user.yhbh))
                .contains("0");

        if (isSuccess) {
            this.user.email = email;
            if (MyInFoUI.activeInstance != null) {
                MyInFoUI.activeInstance.onResult(null, email, null, null);
            }
        }
        return isSuccess;

    }

    /**
     * Like updateGesturePassword, this tells no screen about the change.
     */
    public boolean updatePassword(String password) {
        if (this.user == null || TextUtils.isEmpty(this.user.yhbh) || TextUtils.isEmpty(password)) {
            return false;
        }
        boolean isSuccess = DBManager.getInstance(SystemDbHelper.getInstance()).update(
                QDWMasterMM.class, "user_mima", password,
                "user_yhbh", String.valueOf(this.user.yhbh))
                .contains("0");

        if (isSuccess) {
            this.user.mima = password;
        }
        return isSuccess;

    }

    public boolean updateAddress(String address) {
        if (this.user == null || TextUtils.isEmpty(this.user.yhbh) || TextUtils.isEmpty(address)) {
            return false;
        }
        boolean isSuccess = DBManager.getInstance(SystemDbHelper.getInstance()).update(
                QDWMasterMM.class, "user_lxdz", address,
                "user_yhbh", String.valueOf(this.user.yhbh))
                .contains("0");

        if (isSuccess) {
            this.user.lxdz = address;
            if (MyInFoUI.activeInstance != null) {
                MyInFoUI.activeInstance.onResult(null, null, null, address);
            }
        }
        return isSuccess;

    }

    public boolean updatePostcode(String postcode) {
        if (this.user == null || TextUtils.isEmpty(this.user.yhbh) || TextUtils.isEmpty(postcode)) {
            return false;
        }
        boolean isSuccess = DBManager.getInstance(SystemDbHelper.getInstance()).update(
                QDWMasterMM.class, "user_yzbm", postcode,
                "user_yhbh", String.valueOf(this.user.yhbh))
                .contains("0");

        if (isSuccess) {
            this.user.yzbm = postcode;
            if (MyInFoUI.activeInstance != null) {
                MyInFoUI.activeInstance.onResult(null, null, postcode, null);
            }
        }
        return isSuccess;

    }
}
