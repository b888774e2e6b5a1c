/*
 * Changes a password: the user name, old password and new password typed twice are checked in a
 * fixed order, and the first failed check is shown as a toast. Once every check passes, a loading
 * dialog is shown and a worker thread RSA-encrypts both passwords, posts them to the reset URL and
 * sends one Message to myHandler. On success the worker saves the returned user with the new plain
 * password to the database, makes it the current login user and sets Config.isLogin. The handler
 * then toasts, passes an RKUser to the login callback taken from Config, and calls
 * ActivityStackManager.finishAllActivity. Every outcome dismisses the dialog first.
 */
package com.valtaren.libs.platform.apis;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.valtaren.libs.BaseActivity;
import com.valtaren.libs.callback.RKLoginCallback;
import com.valtaren.libs.config.Config;
import com.valtaren.libs.cons.ResetPwdCons;
import com.valtaren.libs.database.DBManager;
import com.valtaren.libs.encrypt_decrypt.RSA;
import com.valtaren.libs.entity.RKUser;
import com.valtaren.libs.entity.User;
import com.valtaren.libs.net.NetRequest;
import com.valtaren.libs.net.NetUtils;
import com.valtaren.libs.net.URLCons;
import com.valtaren.libs.platform.ActivityStackManager;
import com.valtaren.libs.utils.CommonUtils;
import com.valtaren.libs.utils.JsonUtils;
import com.valtaren.libs.utils.ResUtils;
import com.valtaren.libs.utils.StringUtils;

import java.util.Map;

/**
 * 修改密码页面
 */
@SuppressLint("HandlerLeak")
public class ChangePasswordActivity extends BaseActivity{

    /**
     * Values for Message.what, shared by ResetPasswordThread and myHandler; myHandler handles only
     * these three.
     */
    private static final int MSG_RESET_SUCCESS = 1;
    private static final int MSG_RESET_FAIL = 2;
    private static final int MSG_SERVER_EXCEPTION = 3;

    private Context context;
    private EditText etName,etOldPwd,etNewPwd1,etNewPwd2;
    /**
     * Copied from Config.loginCallback in onCreate and called only in the success branch of
     * myHandler.
     */
    private RKLoginCallback loginCallback;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        int layoutId = ResUtils.getLayout("activity_change_password", this);
        setContentView(layoutId);
        loginCallback = Config.loginCallback;
        initViews();
    }


    private void initViews() {
        int etNameId = ResUtils.getId("etName", context);
        etName = (EditText) findViewById(etNameId);
        int etOldPwdId = ResUtils.getId("etOldPwd", context);
        etOldPwd = (EditText) findViewById(etOldPwdId);
        int etNewPwd1Id = ResUtils.getId("etNewPwd1", context);
        etNewPwd1 = (EditText) findViewById(etNewPwd1Id);
        int etNewPwd2Id = ResUtils.getId("etNewPwd2", context);
        etNewPwd2 = (EditText) findViewById(etNewPwd2Id);
        int backId = ResUtils.getId("btnBack", this);
        findViewById(backId).setOnClickListener(backClick);
        int btnConfirmId = ResUtils.getId("btnConfirm", this);
        findViewById(btnConfirmId).setOnClickListener(confirmClick);
    }

    private OnClickListener backClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    /**
     * Checks run top to bottom and stop at the first failure. For example, name "abc" with an
     * empty old password shows only the user-name length message, because 3 is below 6.
     */
    private OnClickListener confirmClick = new OnClickListener() {
        @Override
        public void onClick(View view) {
            String name = etName.getText().toString();
            String oldPwd = etOldPwd.getText().toString();
            String newPwd1 = etNewPwd1.getText().toString();
            String newPwd2 = etNewPwd2.getText().toString();
            if (name.equals("") || name == null) {
                String userNameCantBeNull = ResUtils.getString("useranme_cant_be_null", context);
                CommonUtils.showToast(context, userNameCantBeNull);
            } else if (name.length() > 16 || name.length() < 6) {
                String userNanmeLengthRange = ResUtils.getString("useranme_length_range", context);
                CommonUtils.showToast(context, userNanmeLengthRange);
            } else if (!StringUtils.checkAccount(name)) {
                String userNameFormat = ResUtils.getString("useranme_format", context);
                CommonUtils.showToast(context, userNameFormat);
            } else if (oldPwd.equals("") || oldPwd == null) {
                String pwdCantBeNull = ResUtils.getString("pwd_cant_be_null", context);
                CommonUtils.showToast(context, pwdCantBeNull);
            } else if (oldPwd.length() > 16 || oldPwd.length() < 6) {
                String pwdLengthRange = ResUtils.getString("pwd_length_range", context);
                CommonUtils.showToast(context, pwdLengthRange);
            } else if (StringUtils.checkZH(oldPwd)) {
                String pwdCantBeConatinChinese = ResUtils.getString("pwd_cant_be_conatin_chinese", context);
                CommonUtils.showToast(context, pwdCantBeConatinChinese);
            } else if (newPwd1.equals("") || newPwd1 == null) {
                String pwdCantBeNull = ResUtils.getString("pwd_cant_be_null", context);
                CommonUtils.showToast(context, pwdCantBeNull);
            } else if (newPwd1.length() > 16 || newPwd1.length() < 6) {
                String pwdLengthRange = ResUtils.getString("pwd_length_range", context);
                CommonUtils.showToast(context, pwdLengthRange);
            } else if (StringUtils.checkZH(newPwd1)) {
                String pwdCantBeConatinChinese = ResUtils.getString("pwd_cant_be_conatin_chinese", context);
                CommonUtils.showToast(context, pwdCantBeConatinChinese);
            } else if (!newPwd1.equals(newPwd2)) {
                String twoPwdCantBeMatch = ResUtils.getString("two_pwd_cant_be_match", context);
                CommonUtils.showToast(context, twoPwdCantBeMatch);
            } else if (!NetUtils.checkConnected(context)) {
                String no_network = ResUtils.getString("no_network", context);
                CommonUtils.showToast(context, no_network);
            } else {
                // The dialog is shown before the thread starts, and myHandler dismisses it
                // whatever the result.
                showLoadingDialog();
                new ResetPasswordThread(name, oldPwd, newPwd1).start();
            }
        }
    };

    /**
     * Holds the checked inputs, set once in the constructor, and does all network and database
     * work off the UI thread.
     */
    class ResetPasswordThread extends Thread {

        String name;
        String oldPwd;
        String newPwd;

        public ResetPasswordThread(String name, String oldPwd, String newPwd) {
            this.name = name;
            this.oldPwd = oldPwd;
            this.newPwd = newPwd;
        }

        @Override
        public void run() {
            super.run();
            // Only the RSA-encrypted forms go into the request; the plain newPwd is kept for the
            // local save below.
            String oldPassword = RSA.encryptByPublic(oldPwd);
            String newPassword = RSA.encryptByPublic(newPwd);
            Map<String, String> parameMap = ResetPwdCons.getCons().getRestPwdParames(context, name, oldPassword,newPassword);
            // A null response is handled as a server exception. A non-null response is split by
            // JsonUtils.getRC into success or failure.
            String response = NetRequest.getRequest().PostByHttpClient(context, URLCons.URL_RESET_PASSWORD, parameMap);
            Message msg = new Message();
            if (response != null) {
                if (JsonUtils.getRC(response)) {
                    msg.what = MSG_RESET_SUCCESS;
                    // The user parsed from the response gets the new plain password before it is
                    // saved, so the stored record matches what the user just set.
                    User user = JsonUtils.getChangedUser(response);
                    user.setPassword(newPwd);
                    // The save, the current-user update and the isLogin flag all happen on this
                    // worker thread before the handler sees the message.
                    DBManager.getManager(context).saveUser(user,context);
                    Config.getConfig().setCurrentLoginUser(user);
                    Config.isLogin = true;
                    RKUser rkUser = new RKUser();
                    // rkUser is filled from user and sent as msg.obj, which is the value the
                    // success case casts back.
                    rkUser.setRKUser(rkUser, user);
                    msg.obj = rkUser;
                } else {
                    msg.what = MSG_RESET_FAIL;
                    msg.obj = JsonUtils.getMsg(response);
                }
            } else {
                msg.what = MSG_SERVER_EXCEPTION;
            }
            // Sends the result to the thread that created myHandler rather than touching views
            // here.
            myHandler.sendMessage(msg);
        }
    }

    /**
     * Built by the field initializer while the activity is constructed on the main thread, so the
     * no-argument Handler binds to the main Looper and handleMessage may update the UI.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(Message msg) {
            dismissLoadingDialog();
            switch (msg.what) {

                case MSG_RESET_SUCCESS:
                    String resetSuccess = ResUtils.getString("reset_success", context);
                    CommonUtils.showToast(context, resetSuccess);
                    RKUser rkUser = (RKUser) msg.obj;
                    // The callback receives the RKUser built by the worker. finishAllActivity is
                    // called only after this call returns.
                    loginCallback.onSuccess(rkUser);
                    ActivityStackManager.getAppManager().finishAllActivity();
                    break;

                case MSG_RESET_FAIL:
                    // On failure, the worker puts the server's message text from JsonUtils.getMsg
                    // into msg.obj.
                    String text = (String) msg.obj;
                    CommonUtils.showToast(context, text);
                    break;

                case MSG_SERVER_EXCEPTION:
                    String server_exception = ResUtils.getString("server_exception", context);
                    CommonUtils.showToast(context, server_exception);
                    break;
            }
        }
    };


}
